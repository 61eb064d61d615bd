/*
 * Runs the parsing, bound and vote rules once per evaluator through JUnit's Parameterized runner,
 * with DigitSequenceValidator's nearness vote checked separately. A reading is either parsed into
 * text and value or given the ERROR value. Bounds can be complete, partial, decimal or absent.
 * Three agreeing reads within a window of at most forty settle an evaluator, which then takes no
 * more input until reset.
 */
package app.ocr.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.function.Supplier;

import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;

import app.ocr.evaluate.OcrEvaluator;
import app.ocr.result.OcrResult;
import app.ocr.result.TextBounds;

/**
 * The parse, bound and vote rules the three evaluators share run against each of them; the +-2
 * vote is DigitSequenceValidator's own.
 */
@RunWith(Enclosed.class)
public class EvaluatorRulesTest {

    // Marks both a rejected reading and an unset bound
    private static final float ERROR = -666666f;

    @RunWith(Parameterized.class)
    public static class SharedRules {

        @Parameters(name = "{0}")
        public static Object[][] evaluators() {
            return new Object[][] {
                    {"ValueWindowParser", (Supplier<OcrEvaluator>) ValueWindowParser::new},
                    {"ValueWindowParserFinal", (Supplier<OcrEvaluator>) ValueWindowParserFinal::new},
                    {"DigitSequenceValidator", (Supplier<OcrEvaluator>) DigitSequenceValidator::new},
            };
        }

        @Parameter(0)
        public String name;

        @Parameter(1)
        public Supplier<OcrEvaluator> evaluator;

        // A fresh evaluator per reading, so earlier readings cannot vote
        private OcrResult read(String input, TextBounds bounds) {
            return evaluator.get().evaluate(input, bounds);
        }

        private void assertRead(String input, TextBounds bounds, String text, float value) {
            OcrResult result = read(input, bounds);
            // The input doubles as the assertion message, so a failure names the reading that
            // broke.
            assertEquals(input, text, result.text);
            assertEquals(input, value, result.value, 0f);
        }

        private void assertRejected(String input, TextBounds bounds) {
            assertEquals(input, ERROR, read(input, bounds).value, 0f);
        }

        @Test
        public void completeBoundsAreInclusiveAndPartialBoundsLimitOneSide() {
            // Both ends are inclusive: 50 and 250 pass, 49 and 251 are rejected.
            TextBounds complete = new TextBounds(50, 250);
            assertRejected("49", complete);
            assertRejected("251", complete);
            assertRead("50", complete, "50", 50);
            assertRead("250", complete, "250", 250);

            // ERROR on one side leaves that side unlimited.
            TextBounds upperOnly = new TextBounds(ERROR, 100);
            assertRead("1", upperOnly, "1", 1);
            assertRead("100", upperOnly, "100", 100);
            assertRejected("101", upperOnly);

            TextBounds lowerOnly = new TextBounds(10, ERROR);
            assertRejected("9", lowerOnly);
            assertRead("10", lowerOnly, "10", 10);
            assertRead("99999", lowerOnly, "99999", 99999);
        }

        @Test
        public void decimalBoundsInsertTheMissingDotKeepAReadOneAndRejectShortInput() {
            // Decimal bounds with one place: 32 to 45 degrees.
            TextBounds temperature = new TextBounds(32, 45, true, 1);
            // "366" has no dot, so one goes in one place from the right: 36.6.
            assertRead("366", temperature, "36.6", 36.6f);
            // A dot that was read is kept, even with two places where one is expected.
            assertRead("40.25", temperature, "40.25", 40.25f);
            // A comma is taken as the decimal separator.
            assertRead("36,6", temperature, "36.6", 36.6f);
            // The dot goes in by the cleaned text's length, not the raw input's
            assertRead("+366 ", temperature, "36.6", 36.6f);
            // Not longer than decimal places + 1, though these bounds would take the "3.6" an insertion gives
            assertRejected("36", new TextBounds(3, 45, true, 1));
        }

        @Test
        public void wholeNumberBoundsStripSignsSeparatorsAndLeadingZeros() {
            TextBounds unset = new TextBounds(ERROR, ERROR);
            // Leading zeros go, but an all-zero input still leaves "0".
            assertRead("007", unset, "7", 7);
            // With whole-number bounds, dots and commas are stripped like signs, so " -1.2,3+e "
            // becomes 123.
            assertRead(" -1.2,3+e ", unset, "123", 123);
            assertRead("000", unset, "0", 0);
        }

        @Test
        public void withoutBoundsOnlyAWholeNumberParses() {
            assertRead("42", null, "42", 42);
            // Without bounds there is no decimal rule, and a dot makes the reading fail.
            assertRejected("12.5", null);
        }

        @Test
        public void threeAgreeingReadsSettleAndStopInputUntilResetClearsTheWindow() {
            OcrEvaluator evaluator = this.evaluator.get();
            evaluator.evaluate("7", null);
            evaluator.evaluate("7", null);
            assertFalse(evaluator.done);
            // fetchResult gives null until the vote has settled.
            assertNull(evaluator.fetchResult());
            evaluator.evaluate("7", null);
            assertTrue(evaluator.done);
            assertEquals("7", evaluator.fetchResult().text);
            // Once done, evaluate returns null and the input is ignored.
            assertNull(evaluator.evaluate("7", null));

            evaluator.reset();
            assertFalse(evaluator.done);
            evaluator.evaluate("7", null);
            evaluator.evaluate("7", null);
            assertFalse(evaluator.done);
            // reset also empties the window, so the two 7s read before it cannot join the two read
            // after.
            assertNull(evaluator.fetchResult());
        }

        // "120" twice, then `others` values no two within 2 of each other, then "120" again
        private boolean thirdReadSettles(int others) {
            OcrEvaluator evaluator = this.evaluator.get();
            evaluator.evaluate("120", null);
            evaluator.evaluate("120", null);
            for (int i = 0; i < others; i++) {
                // The values 1000, 1005, 1010 and so on are 5 apart, so none of them agree with
                // each other or with 120, even under the +-2 vote.
                evaluator.evaluate(String.valueOf(1000 + 5 * i), null);
            }
            assertFalse(evaluator.done);
            evaluator.evaluate("120", null);
            return evaluator.done;
        }

        @Test
        public void theOldestReadIsEvictedOnceFortyAreHeld() {
            // 39 held: both earlier reads still count
            assertTrue(thirdReadSettles(37));
            // 40 held: the first "120" leaves before the third arrives
            assertFalse(thirdReadSettles(38));
        }
    }

    public static class DigitSequenceVote {

        @Test
        public void readsWithinTwoOfOneValueSettleOnTheNewestRead() {
            DigitSequenceValidator validator = new DigitSequenceValidator();
            // Spread over 5, so no value lies within 2 of all three
            validator.evaluate("10", null);
            validator.evaluate("15", null);
            validator.evaluate("14", null);
            assertFalse(validator.done);
            // 10, 14 and 11 all lie within 2 of 12
            validator.evaluate("11", null);
            assertTrue(validator.done);
            // The settled text is the newest read, 11, not the central value 12.
            assertEquals("11", validator.fetchResult().text);
        }
    }
}
