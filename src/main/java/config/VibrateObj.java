package config;

public class VibrateObj {
    public int time = 0; //震动毫秒数 0 不震动
}
