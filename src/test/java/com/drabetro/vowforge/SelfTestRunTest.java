package com.drabetro.vowforge;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J15/J16: the in-game self test runs to its summary line with no exception entry; the bench prints its line. */
class SelfTestRunTest {
    @Test
    void selftestAndBenchRunToTheirLastLine() throws Exception {
        HostRun run = new HostRun("selftest");
        String st = run.type("/vowforge selftest");
        assertTrue(st.matches("(?s).*\\[chat] SELFTEST (PASSED|FAILED) \\d+ checks ok, \\d+ failed\n.*"), st);
        assertFalse(st.contains("FAIL: exception:"), st);
        String bench = run.type("/vowforge bench");
        assertTrue(bench.matches("(?s).*\\[chat] BENCH BEFORE\\(uncached\\) players=20 .* \\|\\| AFTER players=20 .*"), bench);
    }
}
