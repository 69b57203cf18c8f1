package com.welsavel.ignite.network

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ContentInfoTest {

    @Test
    fun partialAnswerGivesItsOffsetAndTheWholeFilesLength() {
        // resuming a 1000-byte file at byte 499: the body holds bytes 499..999
        val info = ContentInfo("bytes 499-999/1000", "bytes", 501, 206)
        assertEquals(499, info.rangeStart)
        assertEquals(1000, info.contentLength)
        assertTrue(info.isRangeSupported)
    }

    @Test
    fun wholeAnswerStartsAtZeroAndPartialWithoutRangeIsNotResumable() {
        val whole = ContentInfo(null, null, 1000, 200)
        assertEquals(0, whole.rangeStart)
        assertEquals(1000, whole.contentLength)
        assertFalse(whole.isRangeSupported)

        // a 206 whose Content-Range can't be read must not be taken as a resume
        assertFalse(ContentInfo("bytes */1000", null, 0, 206).isRangeSupported)
    }
}
