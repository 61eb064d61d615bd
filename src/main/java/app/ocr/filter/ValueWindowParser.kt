package app.ocr.filter

import app.ocr.evaluate.OcrEvaluator
import app.ocr.result.OcrResult
import app.ocr.result.TextBounds

/**
 * Keeps the last 40 accepted readings and settles on the first text seen often enough. After that
 * it ignores input until reset.
 */
open class ValueWindowParser : OcrEvaluator() {
    protected val values = ArrayList<OcrResult>()
    private val valueCounts =  HashMap<String, Int>()

    override fun fetchResult(): OcrResult? {
        // Once settled, the same result is returned until reset.
        if (done) return lastResult

        // Pick the most frequent value that appears in at least 7.5% of the window
        var winner: OcrResult? = null
        var maxCount = 0f
        for (key in valueCounts.keys) {
            // 40 * 0.075 = 3, so a text needs at least three readings in the window. Ties go to
            // whichever key the HashMap yields first.
            val keyCount = valueCounts[key]!!.toFloat()
            if (keyCount > maxCount &&
                keyCount >= WINDOW_SIZE * 0.075f) {
                // The last matching entry, the newest, becomes the winner.
                for (reading in values) {
                    if (reading.text == key && reading.value != -666666.0f) {
                        winner = reading
                        maxCount = keyCount
                        lastResult = winner
                        done = true
                    }
                }
            }
        }

        return winner
    }

    override fun reset() {
        super.reset()
        values.clear()
        valueCounts.clear()
    }

    override fun evaluate(strInput: String, bounds: TextBounds?) : OcrResult? {
        if (done) return null

        // Drop the oldest reading once the window is full
        if (values.size == WINDOW_SIZE) {
            // Eviction runs before parsing, so a rejected reading still shrinks a full window.
            val lastValue = values[0]
            values.remove(lastValue)
            if (valueCounts.containsKey(lastValue.text)) {
                val lastValueCount = valueCounts[lastValue.text]!! - 1
                if (lastValueCount <= 0) {
                    valueCounts.remove(lastValue.text)
                } else {
                    valueCounts[lastValue.text] = lastValueCount
                }
            }
        }

        val ocrResult = OcrResult()
        // -666666 marks a reading that could not be parsed or is out of bounds
        ocrResult.value = -666666.0f
        var value = -666666.0f
        try {
            if (bounds == null) {
                ocrResult.text = strInput
                value = strInput.toInt().toFloat()
            } else {
                if (bounds.hasDecimals) {
                    val trimString = strInput.trim()
                    // Uses the untrimmed length. With 2 decimal places the input needs at least four
                    // characters.
                    if (strInput.length <= bounds.decimalPlaces + 1) {
                        value = -666666.0f
                    } else {
                        var cleanString = trimString.replace(",", ".")
                            .replace("-", "")
                            .replace("+", "")
                            .replace("E", "")
                            .replace("e", "")

                        // "12." becomes "12" and then goes through the insertion below.
                        if (cleanString.length > 2 && cleanString[cleanString.length - 1] == '.') {
                            cleanString = cleanString.substring(0, cleanString.length - 1)
                        }
                        if (cleanString.contains(".")) {
                            ocrResult.text = cleanString
                            value = cleanString.toFloat()
                        } else {
                            // No decimal point was read: insert one `decimalPlaces` characters before the end of the input
                            val stringBuilder = StringBuilder(cleanString)
                            // Example: "1234" with 2 decimal places gives "12.34", and so does " +1234" once cleaned. A
                            // negative index throws, and the catch rejects the reading.
                            stringBuilder.insert(cleanString.length - bounds.decimalPlaces, ".")
                            ocrResult.text = stringBuilder.toString()
                            value = stringBuilder.toString().toFloat()
                        }
                    }
                } else {
                    val trimString = strInput.trim()
                        .replace(".", "")
                        .replace(",", "")
                        .replace("-", "")
                        .replace("+", "")
                        .replace("E", "")
                        .replace("e", "")
                    // "007" becomes "7", while "000" stays "0".
                    val cleanString = trimString.replaceFirst("^0+(?!$)".toRegex(), "")
                    ocrResult.text = cleanString
                    value = cleanString.toFloat()
                }

                if (value == -666666.0f) {
                    ocrResult.value = value
                    return ocrResult
                }

                if (bounds.isComplete) {
                    // Complete bounds are inclusive: min <= value <= max.
                    if (!(value >= bounds.min && value <= bounds.max)) {
                        value = -666666.0f
                    }
                } else if (bounds.isPartial) {
                    // A set max means an upper limit only. Otherwise min is a lower limit only.
                    if (bounds.max != -666666.0f) {
                        if (!(value <= bounds.max)) {
                            value = -666666.0f
                        }
                    } else if (!(value >= bounds.min)) {
                        value = -666666.0f
                    }
                }
            }
        } catch (e: Exception) {
            // Any parse or index error rejects the reading.
            value = -666666.0f
        }

        ocrResult.value = value

        // Rejected readings never enter the window or the counts.
        if (ocrResult.value == -666666.0f) {
            return ocrResult
        }

        values.add(ocrResult)
        val vCount = if (valueCounts.containsKey(ocrResult.text)) valueCounts[ocrResult.text]!! + 1 else 1

        valueCounts[ocrResult.text] = vCount

        // Return value unused. The call matters for setting done and lastResult.
        fetchResult()

        return ocrResult
    }

    companion object {
        private const val WINDOW_SIZE = 40
    }
}
