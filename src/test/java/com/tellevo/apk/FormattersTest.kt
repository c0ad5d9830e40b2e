package com.tellevo.apk

import com.tellevo.apk.core.util.parseInstant
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Test

/** The timestamp rule that chat times and the wallet's dates rest on. */
class FormattersTest {
    @Test fun timestampsKeepTheirOffset() {
        val noon = Instant.parse("2026-12-16T09:00:00Z")
        assertEquals(noon, parseInstant("2026-12-16T09:00:00Z"))
        assertEquals(noon, parseInstant("2026-12-16T12:00:00+03:00[Africa/Addis_Ababa]"))
    }
}
