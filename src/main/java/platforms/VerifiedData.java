/*
 * Result of a real-name age check: whether play is allowed and the player's age.
 */
package platforms;

public class VerifiedData {
    public boolean canPlay; //是否可以玩该游戏，未成年不给玩
    public int age; // 年龄，未成年需要传递
}
