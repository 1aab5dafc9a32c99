/*
 * Runs scripts through UIFlyCodeEngine and checks how values cross between script and Java in both
 * directions. One Calc instance is injected once for the class. Scripts are loaded with
 * loadScript, and global functions are called from Java with callGlobalMethod. Results are checked
 * in the returned values and in Calc's own field. Calc's annotated methods are the Java side the
 * scripts call, and one test checks how script and Java failures surface as FlyCodeException. The
 * engine is opened before the object is injected and is closed after all tests.
 */
package com.ixrenix.apaas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UIFlyCodeEngineTest {

    @FlyCodeAnnotation(name = "Calc")
    public static class Calc {
        /**
         * Only remember sets this, so a test can see that a script call reached this very instance
         * and not just a returned copy.
         */
        public String last;

        @FlyCodeAnnotation(name = "add")
        public int add(int a, int b) {
            return a + b;
        }

        @FlyCodeAnnotation(name = "remember")
        public Map<String, Object> remember(String text, List<Object> items) {
            // Text plus list size: remember("box", [p, q]) sets last to "box2".
            last = text + items.size();
            Map<String, Object> result = new HashMap<>();
            result.put("text", text);
            result.put("items", items);
            return result;
        }

        @FlyCodeAnnotation(name = "apply")
        public Object apply(FCValue function) throws FlyCodeException {
            // Calls the script function with ("x", 4). The test passes (s, n) => s + n, so the
            // script's concatenation gives "x4" back through callFunction.
            return function.callFunction(new Object[]{"x", 4});
        }

        @FlyCodeAnnotation(name = "count")
        public int count(Object[] items, Map<String, Object> filter) {
            int n = 0;
            for (Object item : items) {
                // Each item is cast to a map. An item counts when its kind equals the filter's
                // kind, and the script passes the filter as an object literal such as {kind: 'a'}.
                if (filter.get("kind").equals(((Map<?, ?>) item).get("kind"))) n++;
            }
            return n;
        }

        @FlyCodeAnnotation(name = "fail")
        public void fail() {
            throw new IllegalStateException("no service");
        }
    }

    /**
     * Static, so the instance injected in open is the same one the tests read last from; its state
     * carries over from one test to the next.
     */
    private static final Calc calc = new Calc();

    @BeforeClass
    public static void open() {
        // The engine has to be open before an object can be injected into it.
        UIFlyCodeEngine.openEngine();
        UIFlyCodeEngine.injectJSObject(calc);
    }

    @AfterClass
    public static void close() {
        UIFlyCodeEngine.closeEngine();
    }

    @Test
    public void conditionAndScriptCallingInjectedObject() throws Exception {
        // loadScript returns the value of the script's last expression, here the Boolean true.
        assertEquals(true, UIFlyCodeEngine.loadScript("3 > 2 && 'a' == 'a'"));
        // the shape the operation layer wraps user scripts in: a global function called with IN
        UIFlyCodeEngine.loadScript("function fTest(IN) { var OUT = {}; OUT.sum = Calc.add(IN.a, IN.list.length);"
                + " OUT.kept = Calc.remember(IN.name, IN.list); OUT.applied = Calc.apply(function (s, n) { return s + n; });"
                + " return OUT; }", "fTest.js");
        Map<String, Object> in = new HashMap<>();
        in.put("a", 3);
        in.put("name", "box");
        in.put("list", Arrays.asList("p", "q"));
        // In the script, IN.a is 3 and IN.list, a Java List, has length 2, so Calc.add returns 5.
        Map<?, ?> out = (Map<?, ?>) UIFlyCodeEngine.callGlobalMethod("fTest", in);
        assertEquals(5, out.get("sum"));
        assertEquals("box2", calc.last);
        assertEquals(Arrays.asList("p", "q"), ((Map<?, ?>) out.get("kept")).get("items"));
        assertEquals("x4", out.get("applied"));
    }

    @Test
    public void argumentsConvertBothWays() throws Exception {
        // 60 maps with the same keys travel as one PureMapArray
        List<Map<String, Object>> rows = new java.util.ArrayList<>();
        for (int i = 0; i < 60; i++) {
            Map<String, Object> row = new HashMap<>();
            row.put("kind", i % 3 == 0 ? "a" : "b");
            row.put("n", i);
            rows.add(row);
        }
        UIFlyCodeEngine.loadScript("function fRows(IN) { var s = 0; for (var i = 0; i < IN.length; i++) s += IN[i].n;"
                + " return [s, Calc.count(IN, {kind: 'a'})]; }", "fRows.js");
        // Rows 0 to 59 sum to 59 × 60 / 2 = 1770, and kind is "a" for i = 0, 3, …, 57, which is 20
        // rows. The returned script array compares equal to a Java List of Integers.
        assertEquals(Arrays.asList(1770, 20), UIFlyCodeEngine.callGlobalMethod("fRows", rows));
        try {
            // A string cannot become the Object[] that count takes, so the engine refuses the call
            // with its message for a wrong argument type.
            UIFlyCodeEngine.loadScript("Calc.count('not a list', {kind: 'a'})");
            fail();
        } catch (FlyCodeException e) {
            assertEquals("Flycode入参类型不正确", e.getMessage());
        }
    }

    @Test
    public void scriptErrorsBecomeFlyCodeExceptions() {
        try {
            UIFlyCodeEngine.loadScript("throw 'amount missing'");
            fail();
        } catch (FlyCodeException e) {
            // A thrown string becomes the exception message as it stands.
            assertEquals("amount missing", e.getMessage());
            assertNull(e.getCause()); // the script's own throw
        }
        try {
            UIFlyCodeEngine.loadScript("undefinedThing.call()");
            fail();
        } catch (FlyCodeException e) {
            // An engine error, such as this reference to an undefined name, arrives as the cause,
            // and the message still names the identifier.
            assertNotNull(e.getCause());
            assertTrue(e.getMessage().contains("undefinedThing"));
        }
        try {
            UIFlyCodeEngine.loadScript("Calc.fail()");
            fail();
        } catch (FlyCodeException e) {
            // The Java exception may sit one or two levels down the cause chain, so both depths
            // are accepted.
            assertTrue(e.getCause() instanceof IllegalStateException || e.getCause().getCause() instanceof IllegalStateException);
        }
    }
}
