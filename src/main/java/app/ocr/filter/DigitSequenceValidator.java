package app.ocr.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import kotlin.text.StringsKt;

import app.ocr.evaluate.OcrEvaluator;
import app.ocr.result.OcrResult;
import app.ocr.result.TextBounds;

/**
 * Represents a simple evaluation object, used to attempt to extract a single [OcrResult]
 * from a series of OCR passes
 *
 * @property DigitSequenceValidator.parsedDataArray Each successful parse result is cached here
 * @property DigitSequenceValidator.parsedDataMap Each successful parse result is processed
 *                                                and a count is kept for every value within 2
 *                                                of a cached result
 */
public final class DigitSequenceValidator extends OcrEvaluator {

    /**
     * Holds only results that passed every check, oldest first, at most 40. Each entry is also
     * counted in parsedDataMap under its value plus -2..2, so the two must always change together.
     */
    public final ArrayList<OcrResult> parsedDataArray = new ArrayList<>();
    public final HashMap<Float, Integer> parsedDataMap = new HashMap<>();

    /**
     * Returns null once a result is settled. Otherwise returns a result whose value is the parsed
     * number, or the error value when parsing or a bound check fails.
     */
    @Override
    public OcrResult evaluate(String strInput, TextBounds bounds) {
        e.c.a.a.c(strInput, "strInput");

        if (done) {
            // A result has already been settled on, `fetchResult` returns it
            return null;
        }

        // Keep at most 40 results in `parsedDataArray`
        if (parsedDataArray.size() == 40) {
            // Remove the first OcrResult in `parsedDataArray`, then take one off the count of
            // every key in `parsedDataMap` it was counted for, removing keys that reach zero

            OcrResult first = parsedDataArray.get(0);
            e.c.a.a.b(first, "parsedDataArray[0]");
            parsedDataArray.remove(first);

            // Results holding the error value are not counted in `parsedDataMap`
            if (first.value != -666666f) {

                // Uses the same five keys as when the result was added, so its counts come back
                // out exactly. This eviction runs whenever the window is full, even if the new
                // input is then rejected.
                for (int i = -2; i <= 2; i++) {
                    float key = i + first.value;

                    if (parsedDataMap.containsKey(key)) {
                        Integer count = parsedDataMap.get(key);
                        e.c.a.a.a(count);
                        e.c.a.a.b(count, "parsedDataMap[key]!!");

                        int newCount = count - 1;

                        if (newCount == 0) {
                            parsedDataMap.remove(key);
                        } else {
                            parsedDataMap.put(key, newCount);
                        }
                    }
                }
            }
        }

        String input = strInput;
        e.c.a.a.c(input, "input");

        OcrResult ret = new OcrResult();
        ret.value = -666666f;
        float value = -666666f;

        try {
            if (bounds == null) {
                // Treat is as a regular old OcrResult, just attempt to parse it as a whole number
                ret.setText(input);
                // Whole numbers only here: "12.5" or an empty string throws and ends as the error
                // value.
                value = Integer.parseInt(input);
            } else {
                ////
                // TextBounds mode
                ////

                if (bounds.hasDecimals) {

                    String preProcessed = StringsKt.trim(input).toString();

                    // Input that is not longer than `decimalPlaces` + 1 cannot hold the decimal places
                    if (input.length() <= bounds.decimalPlaces + 1) {
                        value = -666666f;
                    } else {

                        preProcessed = StringsKt.replace(preProcessed, ",", ".", false);
                        preProcessed = StringsKt.replace(preProcessed, "-", "", false);
                        preProcessed = StringsKt.replace(preProcessed, "+", "", false);

                        // `strInput` should contain neither `E` or `e`
                        preProcessed = StringsKt.replace(preProcessed, "E", "", false);
                        preProcessed = StringsKt.replace(preProcessed, "e", "", false);

                        if ((preProcessed.length() > 2 && preProcessed.charAt(preProcessed.length() - 1) == '.')) {
                            preProcessed = preProcessed.substring(0, preProcessed.length() - 1);
                            e.c.a.a.b(preProcessed, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                        }

                        if (StringsKt.contains(preProcessed, ".", false)) {

                            // The decimal point was read, parse the value as it is
                            ret.setText(preProcessed);
                            value = Float.parseFloat(preProcessed);
                        } else {

                            // The decimal point is missing, insert it according to `decimalPlaces`
                            StringBuilder dotReplaced = new StringBuilder(preProcessed);

                            // Example: with 2 decimal places, input "1234" has no dot and becomes "12.34".
                            // Input "123" was already rejected by the length check.
                            dotReplaced.insert(preProcessed.length() - bounds.decimalPlaces, ".");
                            String tmpOutput = dotReplaced.toString();
                            e.c.a.a.b(tmpOutput, "dotReplaced.toString()");
                            ret.setText(tmpOutput);

                            String dotted = dotReplaced.toString();
                            e.c.a.a.b(dotted, "dotReplaced.toString()");
                            value = Float.parseFloat(dotted);

                        }
                    }
                } else {

                    // Strip all separators and signs, then any leading zeros
                    String preProcessed = StringsKt.trim(input).toString();
                    preProcessed = StringsKt.replace(preProcessed, ".", "", false);
                    preProcessed = StringsKt.replace(preProcessed, ",", "", false);
                    preProcessed = StringsKt.replace(preProcessed, "-", "", false);
                    preProcessed = StringsKt.replace(preProcessed, "+", "", false);

                    // `strInput` should contain neither `E` or `e`
                    preProcessed = StringsKt.replace(preProcessed, "E", "", false);
                    preProcessed = StringsKt.replace(preProcessed, "e", "", false);

                    e.c.a.a.c("^0+(?!$)", "pattern");
                    Pattern pattern = Pattern.compile("^0+(?!$)");
                    e.c.a.a.b(pattern, "Pattern.compile(pattern)");
                    e.c.a.a.c(pattern, "nativePattern");
                    e.c.a.a.c(preProcessed, "input");
                    e.c.a.a.c("", "replacement");
                    // Strips leading zeros but keeps a lone zero: "007" becomes "7", "000" becomes
                    // "0".
                    String tmp = pattern.matcher(preProcessed).replaceFirst("");
                    e.c.a.a.b(tmp, "nativePattern.matcher(in\u2026replaceFirst(replacement)");
                    ret.setText(tmp);

                    value = Float.parseFloat(tmp);
                }
            }
            // Returned as is. In the short-input case the result has no text.
            if (value == -666666f) {
                // There is no point in building the result if it is the error value
                return ret;
            }
            if (bounds != null) {
                if (bounds.isComplete()) {
                    // Both bounds known: values equal to min or max still pass.
                    if (!((value >= bounds.min) && (value <= bounds.max))) {
                        value = -666666f;
                    }
                } else {
                    if (bounds.isPartial()) {
                        // max holding the error value means there is no upper bound, so min is the
                        // lower one.
                        if (bounds.max != -666666f) {
                            // Only an upper bound is known,
                            // now compare the gathered data to it
                            if (!(value <= bounds.max)) {
                                value = -666666f;
                            }
                        } else {
                            // Only a lower bound is known,
                            // now compare the gathered data to it
                            if (!(value >= bounds.min)) {
                                value = -666666f;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // We have thrown, meaning we should throw out the result
            // Since `parsedDataArray` and thus `parsedDataMap` do not contain the message at
            // this point, we don't have to deal with excluding it from those data structs
            value = -666666f;
        }

        ret.value = value;

        if (ret.value != -666666f) {
            // The input from OCR was legitimate (based on our criteria in this function).
            // Cache the value and count it for every key within 2 of it

            parsedDataArray.add(ret);

            // Keys are exact float sums, so values share keys only when they differ by a whole
            // number. For example, 10 counts keys 8..12 and 12 counts 10..14.
            for (int i = -2; i <= 2; i++) {

                // Check if `parsedDataMap` contains the number we need to adjust.
                // If it exists, add one, otherwise insert it completely
                float key = i + ret.value;

                if (parsedDataMap.containsKey(key)) {
                    Integer v = parsedDataMap.get(key);
                    e.c.a.a.a(v);
                    e.c.a.a.b(v, "parsedDataMap[key]!!");
                    int newV = v + 1;
                    parsedDataMap.put(key, newV);
                } else {
                    parsedDataMap.put(key, 1);
                }

            }

            // May settle the result and set done, after which later calls return null.
            fetchResult();
        }


        return ret;

    }

    /**
     * Returns the settled result, or null when no key has reached the vote threshold.
     */
    @Override
    public OcrResult fetchResult() {

        if (done) {
            // We had a previous valid result, so we can just ignore all of this
            // processing and return it

            return lastResult;
        }

        OcrResult fallback = null;

        for (Float key : parsedDataMap.keySet()) {
            Integer v = parsedDataMap.get(key);
            e.c.a.a.a(v);

            // 40 * 0.075 is 3, so three results within 2 of one value settle it. For example, 10,
            // 11 and 12 each count key 11.
            float MAJVOTE_THRESHOLD = 0.075f;

            // A key counted at least 7.5% of a full window of 40 results settles the result:
            // the newest result becomes `lastResult` and `done` is set
            if (v >= 40 * MAJVOTE_THRESHOLD) {

                OcrResult ret;
                try {
                    // The newest cached result is settled on, not the value of the key that
                    // reached the threshold.
                    ret = parsedDataArray.get(parsedDataArray.size() - 1);
                    e.c.a.a.b(ret, "parsedDataArray.get(parsedDataArray.size-1)");

                    if (ret.value == -666666f) {
                        continue;
                    }
                } catch (Exception ex) {
                    // `ex` is thrown if `parsedDataArray` is empty
                    continue;
                }
                try {
                    lastResult = ret;
                    done = true;
                    return ret;
                } catch (Exception ex) {
                    fallback = ret;
                }
            }
        }

        return fallback;
    }

    @Override
    public void reset() {
        // Both collections are cleared together so counts never outlive their results.
        super.reset();
        parsedDataArray.clear();
        parsedDataMap.clear();
    }
}
