package com.pelvemex.mba.tsoperator.util.captcha

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import kotlin.random.Random

/**
 * A sum such as "7 - 3 = ?" drawn into [image]; [checkAnswer] tells whether the typed result
 * is right. Each instance is a new puzzle.
 */
class MathCaptcha(width: Int, height: Int, options: MathOptions) {

    enum class MathOptions { PLUS_MINUS }

    val image: Bitmap
    private val answer: Int

    init {
        var first = Random.nextInt(1, 10)
        var second = Random.nextInt(1, 10)
        val question = when (options) {
            MathOptions.PLUS_MINUS -> if (Random.nextBoolean()) {
                answer = first + second
                "$first + $second = ?"
            } else {
                // The larger number comes first so the result is never negative.
                if (second > first) first = second.also { second = first }
                answer = first - second
                "$first - $second = ?"
            }
        }

        image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(image)
        canvas.drawColor(Color.WHITE)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // A few random lines make the text harder to read by machine.
        paint.strokeWidth = 2f
        repeat(6) {
            paint.color = Color.rgb(Random.nextInt(120, 220), Random.nextInt(120, 220), Random.nextInt(120, 220))
            canvas.drawLine(
                Random.nextInt(width).toFloat(), Random.nextInt(height).toFloat(),
                Random.nextInt(width).toFloat(), Random.nextInt(height).toFloat(), paint
            )
        }
        paint.color = Color.DKGRAY
        paint.textSize = height * 0.5f
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText(question, width / 2f, height / 2f - (paint.descent() + paint.ascent()) / 2, paint)
    }

    fun checkAnswer(answer: String): Boolean = answer.trim().toIntOrNull() == this.answer
}
