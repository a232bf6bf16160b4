/*
 * Builds HTML strings: format places text into a fixed page that links a stylesheet, and addBanner
 * appends an image below the content.
 */
package com.pritano.helpers

import java.util.Locale

object HtmlFormatter {

    private const val HTML_FILE_FORMAT = """
            <!DOCTYPE html>
            <html lang="en">
                <head>
                    <meta charset="UTF-8">
                    <meta name="viewport" content="width=device-width, initial-scale=1.0">
                </head>
                <body>
                    <link rel="stylesheet" href="https://styles.example/assets/css/text.css">
                    <div class="text-container">%s</div>
                </body>
            </html>"""

    fun format(content: String): String {
        // Carriage returns are dropped first, so "a\r\nb" becomes "a</br>b" with a single break.
        val escaped = content.replace("\r", "").replace("\n", "</br>")
        // The content is passed as the %s argument and is not parsed as a format string.
        return String.format(Locale.ROOT, HTML_FILE_FORMAT, escaped)
    }

    fun addBanner(content: String, imageUrl: String) =
            "<div>${content.trim()}</div></br></br><img src='$imageUrl'/>"
}
