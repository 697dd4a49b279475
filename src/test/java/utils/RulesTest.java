/*
 * Checks four rules through static Constants and Util calls and the n sampler: which game URL
 * getGotoUrl gives and whether it gets a version parameter, how getMjGameIndex picks an index,
 * that getIndexByRights skips weights of zero or below, and how n turns pushed (bytes, ms) samples
 * into a speed. Each Constants test first loads its own JSON with resetConfig.
 */
package utils;

import static org.junit.Assert.*;

import com.ss.android.socialbase.downloader.q.n;

import org.junit.Test;

/** The rules that the app rests on: which game URL and index, weighted picks, and the download speed sampler. */
public class RulesTest {
    @Test
    public void gotoUrlIsTheQaOneForAnOlderGameVersionAndGetsAVersionParameter() {
        Constants.resetConfig("{\"gotoUrl\":\"http://localhost/g.html?a=1\",\"gotoUrlQa\":\"http://localhost/qa.html\",\"gVersionQa\":3}");
        // When gVersion equals gVersionQa, gotoUrl is kept; with true, v= is joined by & because
        // that URL already has a query.
        Constants.gVersion = 3;
        assertEquals("http://localhost/g.html?a=1", Constants.getGotoUrl(false));
        assertTrue(Constants.getGotoUrl(true).startsWith("http://localhost/g.html?a=1&v="));
        // At gVersion 2 the QA URL is used instead, and v= opens its query with ?.
        Constants.gVersion = 2;
        assertTrue(Constants.getGotoUrl(true).startsWith("http://localhost/qa.html?v="));
    }

    @Test
    public void mjGameIndexFollowsTheSubChannelElseTheConfig() {
        Constants.resetConfig("{\"mjGameIndex\":4,\"ttSubChannels\":[\"a\",\"b\"],\"ttSubChannelMjGameIndexs\":[11,0]}");
        // a gets 11 from its position in the index list; b's 0 falls back to mjGameIndex 4, as do
        // an unknown channel and null.
        assertEquals(11, Constants.getMjGameIndex("a"));
        assertEquals(4, Constants.getMjGameIndex("b"));
        assertEquals(4, Constants.getMjGameIndex("z"));
        assertEquals(4, Constants.getMjGameIndex(null));
        // With no keys set, every channel gives 0.
        Constants.resetConfig("{}");
        assertEquals(0, Constants.getMjGameIndex(""));
        assertEquals(0, Constants.getMjGameIndex("a"));
    }

    @Test
    public void weightedPickNeverTakesAZeroOrNegativeWeight() {
        boolean[] seen = new boolean[4];
        for (int i = 0; i < 500; i++) {
            seen[Util.getIndexByRights(new float[] {0, 1, -5, 1})] = true;
        }
        assertArrayEquals(new boolean[] {false, true, false, true}, seen);
        // An all-zero array still gives index 0.
        assertEquals(0, Util.getIndexByRights(new float[] {0, 0}));
    }

    @Test
    public void speedSamplerMeasuresBytesPerMillisecondSinceTheNearestSample() {
        n sampler = new n();
        assertEquals(-1, sampler.speed(0, 1000));
        // A sampler with no samples gives -1.
        assertTrue(sampler.push(0, 0));
        assertTrue(sampler.push(1000, 1000));
        assertTrue(sampler.push(3000, 2000));
        // Both pushes are refused: the first has fewer bytes than the last sample, the second an
        // earlier time.
        assertFalse(sampler.push(2000, 3000));
        assertFalse(sampler.push(4000, 1500));
        // speed(t, now) uses the sample at t and the latest byte count: (3000 - 0) / (1000 - 0) =
        // 3, and (3000 - 1000) / (2000 - 1000) = 2; zero elapsed time gives -1.
        assertEquals(3, sampler.speed(0, 1000));
        assertEquals(2, sampler.speed(1000, 2000));
        assertEquals(-1, sampler.speed(2000, 2000));
        assertTrue(sampler.push(3500, 2500));
        assertEquals(1, sampler.speed(2000, 2500));
    }

    @Test
    public void speedSamplerKeepsItsLastTenSamples() {
        n sampler = new n();
        for (int i = 0; i <= 20; i++) {
            assertTrue(sampler.push(i <= 10 ? i * 1000L : 10000 + (i - 10) * 5000L, i * 1000L));
        }
        // Time rises 1000 ms per push; bytes rise 1000 per push up to i = 10, then 5000. From the
        // sample at 15000 ms: (60000 - 35000) / 5000 = 5.
        assertEquals(5, sampler.speed(15000, 20000));
        // samples 0 to 10 are gone: the oldest kept is 15000 bytes at 11000 ms
        assertEquals(45000 / 9000, sampler.speed(0, 20000));
    }
}
