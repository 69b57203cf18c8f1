package com.welsavel.ignite.logger.pii

import java.io.File

const val PII_MASK = "*****"

/**
 * Copies source into target line by line, with every PII value replaced by a mask. Target is
 * overwritten.
 */
fun erasePiiDataFromTheLogs(source: File, target: File, data: PiiData) {
    source.bufferedReader().use { reader ->
        target.bufferedWriter().use { writer ->
            reader.lineSequence().forEach { line ->
                writer.write(erasePii(line, data))
                writer.newLine()
            }
        }
    }
}

fun erasePii(line: String, data: PiiData): String =
    data.values.fold(line) { text, value -> text.replace(value, PII_MASK) }
