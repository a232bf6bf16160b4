// Stand-in for the photo-scan web service (POST /validate and /predict, multipart "img"). No
// classifier exists here: the answers are worked out from the uploaded image itself (how much it
// varies for /validate; how much darker its centre is than its border for /predict), and the
// masked and coloured pictures it links to are made from the upload and served under /images/.
package com.pritano.stubs

import com.sun.net.httpserver.HttpExchange
import okhttp3.MultipartReader
import okio.buffer
import okio.source
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO
import kotlin.math.sqrt

class PhotoScanServer : StubServer() {

    private class Diagnosis(val name: String, val risk: String, val opening: String, val advice: String)

    private val diagnoses = listOf(
        Diagnosis("Nevus", "low", "Congratulations! No signs of danger were found.",
            "Check the spot again in three months and compare."),
        Diagnosis("Keratosis", "medium", "Attention! The spot has features worth a closer look.",
            "Show it to a dermatologist at your next visit."),
        Diagnosis("Melanoma", "high", "This mole may be cancerous.",
            "See a dermatologist as soon as you can."),
    )

    private val images = ConcurrentHashMap<String, ByteArray>()
    private val nextId = AtomicInteger(1)

    override fun handle(method: String, path: String, query: Map<String, String>, exchange: HttpExchange): Response {
        if (method == "GET" && path.startsWith("/images/")) {
            val image = images[path.removePrefix("/images/")] ?: return text(404, "no such image")
            return Response(200, "image/png", image)
        }
        if (method != "POST" || (path != "/validate" && path != "/predict")) return text(404, "not found")
        if (exchange.requestHeaders.getFirst("Authorization")?.startsWith("Basic ") != true) {
            return text(401, "authorization required")
        }
        val parts = readParts(exchange)
        val upload = parts["img"] ?: return text(400, "multipart field img expected")
        val image = ImageIO.read(ByteArrayInputStream(upload))
        return if (path == "/validate") validate(image) else predict(image, upload, parts["lang"])
    }

    private fun readParts(exchange: HttpExchange): Map<String, ByteArray> {
        val boundary = exchange.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")
        if (boundary.isNullOrEmpty()) return emptyMap()
        val parts = mutableMapOf<String, ByteArray>()
        MultipartReader(exchange.requestBody.source().buffer(), boundary.trim('"')).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val name = Regex("name=\"([^\"]*)\"").find(part.headers["Content-Disposition"] ?: "")?.groupValues?.get(1)
                val bytes = part.body.readByteArray()
                if (name != null) parts[name] = bytes
            }
        }
        return parts
    }

    /** Luminance samples (0..255) on a grid of at most 64 x 64 points. */
    private fun luminance(image: BufferedImage, x0: Int, y0: Int, x1: Int, y1: Int): List<Double> {
        val stepX = maxOf(1, (x1 - x0) / 64)
        val stepY = maxOf(1, (y1 - y0) / 64)
        val values = mutableListOf<Double>()
        for (y in y0 until y1 step stepY) for (x in x0 until x1 step stepX) {
            val rgb = image.getRGB(x, y)
            values.add(0.299 * (rgb shr 16 and 0xFF) + 0.587 * (rgb shr 8 and 0xFF) + 0.114 * (rgb and 0xFF))
        }
        return values
    }

    /** A photo is suitable when it decodes, isn't tiny and isn't flat: prob grows with its contrast. */
    private fun validate(image: BufferedImage?): Response {
        val prob = if (image == null || image.width < 64 || image.height < 64) {
            0.0
        } else {
            val values = luminance(image, 0, 0, image.width, image.height)
            val mean = values.average()
            val deviation = sqrt(values.sumOf { (it - mean) * (it - mean) } / values.size)
            minOf(1.0, deviation / 40.0)
        }
        val good = prob > 0.74
        return json("""{"class": "${if (good) "skin" else "unsuitable"}", "isgood": $good, "prob": $prob}""")
    }

    private fun predict(image: BufferedImage?, upload: ByteArray, lang: ByteArray?): Response {
        if (image == null) return text(422, "image expected")
        val w = image.width
        val h = image.height
        val centre = luminance(image, w / 4, h / 4, w * 3 / 4, h * 3 / 4).average()
        val whole = luminance(image, 0, 0, w, h)
        val border = (whole.sum() * 4 / 3 - centre * whole.size / 3) / whole.size
        val darkness = ((border - centre) / 255.0).coerceIn(0.0, 1.0)
        val index = when {
            darkness < 0.2 -> 0
            darkness < 0.45 -> 1
            else -> 2
        }
        val diagnosis = diagnoses[index]
        val id = nextId.getAndIncrement().toString()
        val threshold = (border + centre) / 2
        images["$id.png"] = upload
        images["${id}_masked.png"] = png(image) { lum, _ -> if (lum < threshold) 0xFFFFFF else 0x000000 }
        images["${id}_colored.png"] = png(image) { lum, rgb -> if (lum < threshold) riskColor(index) else rgb }
        val url = "$baseUrl/images/$id"
        val probs = diagnoses.indices.map { if (it == index) 0.5 + darkness / 2 else (0.5 - darkness / 2) / 2 }
        val topn = diagnoses.indices.sortedByDescending { probs[it] }.joinToString(",") {
            """{"class": "${diagnoses[it].name}", "class_raw": "${diagnoses[it].name.lowercase()}", "description": "${diagnoses[it].opening}", "desease": "${diagnoses[it].name}", "prob": ${probs[it]}, "risk_level": "${diagnoses[it].risk}"}"""
        }
        val description = "Risk assessment: ${diagnosis.risk.replaceFirstChar { it.uppercase() }} risk\\n" +
            "${diagnosis.opening}\\nConclusion: ${diagnosis.name}\\nDiagnosis: ${diagnosis.name}\\nAdvice: ${diagnosis.advice}"
        return json(
            """{"atlas_page_link": null, "check_cx": ${w / 2}, "check_cy": ${h / 2}, "check_cz": 0,
            |"check_datetime": "${SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(Date())}",
            |"class": "${diagnosis.name}", "class_raw": "${diagnosis.name.lowercase()}", "colored_s3_url": "${url}_colored.png",
            |"description": "$description", "desease": "${diagnosis.name}", "high_risk_prob": $darkness,
            |"image_url": "$url.png", "masked_s3_url": "${url}_masked.png", "patient_id": "${String(lang ?: ByteArray(0))}-$id",
            |"prob": ${probs[index]}, "risk_level": "${diagnosis.risk}", "s3_url": "$url.png",
            |"short_recommendation": "${diagnosis.advice}", "topn": [$topn]}""".trimMargin()
        )
    }

    private fun riskColor(index: Int) = intArrayOf(0x2E9E44, 0xF08C00, 0xD7263D)[index]

    private fun png(image: BufferedImage, pixel: (Double, Int) -> Int): ByteArray {
        val out = BufferedImage(image.width, image.height, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until image.height) for (x in 0 until image.width) {
            val rgb = image.getRGB(x, y) and 0xFFFFFF
            val lum = 0.299 * (rgb shr 16 and 0xFF) + 0.587 * (rgb shr 8 and 0xFF) + 0.114 * (rgb and 0xFF)
            out.setRGB(x, y, pixel(lum, rgb))
        }
        return ByteArrayOutputStream().also { ImageIO.write(out, "png", it) }.toByteArray()
    }
}
