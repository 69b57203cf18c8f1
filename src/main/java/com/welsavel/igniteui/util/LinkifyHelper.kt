/*
 * Turns plain text into clickable text. initLinks strips existing URLSpans and runs collectLinks
 * with the web-URL pattern, then the email pattern, as the mask allows. It then wraps each match
 * in a ClickableSpan from getActionSpan. collectLinks records each match as a LinkSpec holding the
 * matched text and a scheme-normalized form from applyScheme.
 */
package com.welsavel.igniteui.util

import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.Patterns
import android.view.View
import com.welsavel.ignite.common.extensions.debug
import java.util.regex.Pattern
import kotlin.text.regionMatches

class LinkifyHelper {

    enum class MaskType(val value: Int) {
        WEB_URL(Linkify.WEB_URLS), EMAIL(4), ALL(Linkify.ALL);

        companion object {
            /**
             * True when the two masks share any set bit. meet lives inside the companion, so
             * callers need it in scope, as initLinks gets it with with(MaskType).
             */
            fun MaskType.meet(other: MaskType): Boolean {
                return this.value and other.value != 0
            }
        }
    }

    /**
     * originalUrl is the text as matched and callableUrl the same text with a scheme applied;
     * start and end are the match's offsets in the source text.
     */
    data class LinkSpec(
        var originalUrl: CharSequence?,
        var callableUrl: CharSequence?,
        var start: Int,
        var end: Int
    )

    fun createMatchFilter(): Linkify.MatchFilter {
        return Linkify.MatchFilter(::isValidMatch)
    }

    fun collectLinks(
        links: ArrayList<LinkSpec>,
        text: CharSequence,
        pattern: Pattern,
        schemes: Array<String>,
        matchFilter: Linkify.MatchFilter?
    ) {
        val matcher = pattern.matcher(text)
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()

            // A rejected match is skipped, but find() still resumes after it, so matches from one
            // pattern never overlap.
            if (matchFilter != null && !matchFilter.acceptMatch(text, start, end)) {
                continue
            }

            val url = matcher.group(0) ?: continue
            links.add(LinkSpec(url, applyScheme(url, schemes), start, end))
        }
    }

    fun getActionSpan(
        link: LinkSpec,
        linkAction: (url: String) -> Unit,
        extraAction: (url: String) -> Unit,
        color: Int?,
        underlineLinks: Boolean
    ): ClickableSpan =
        object : ClickableSpan() {
            // Calls extraAction with the matched text first, then linkAction with the
            // scheme-normalized URL.
            override fun onClick(widget: View) {
                debug("LinkifyHelper: clicked link=$link")
                extraAction(link.originalUrl.toString())
                linkAction(link.callableUrl.toString())

            }

            override fun updateDrawState(ds: TextPaint) {
                if (color != null) {
                    ds.color = color
                } else {
                    ds.color = ds.linkColor
                }
                ds.isUnderlineText = underlineLinks
            }
        }

    fun applyScheme(url: CharSequence, prefixes: Array<String>): CharSequence {
        prefixes.forEachIndexed { index, prefix ->
            if (url.regionMatches(0, prefix, 0, prefix.length, true)) {
                return if (prefixes.size > 1 && url.regionMatches(
                        0,
                        prefixes[1],
                        0,
                        prefixes[1].length,
                        true
                    )
                ) {
                    prefixes[0] + url.subSequence(prefixes[1].length, url.length).toString()
                } else {
                    if (!url.regionMatches(0, prefixes[index], 0, prefixes[index].length, false)) {
                        prefixes[index] + url.subSequence(prefixes[index].length, url.length)
                            .toString()
                    } else {
                        url
                    }
                }
            }
        }
        return if (prefixes.isNotEmpty()) {
            prefixes[0] + url
        } else {
            url
        }
    }

    fun initLinks(
        text: CharSequence,
        linkAction: (url: String) -> Unit,
        extraAction: (url: String) -> Unit,
        mask: MaskType,
        underlineLinks: Boolean = false,
        color: Int? = null
    ): CharSequence {
        // Old URLSpans are removed from a Spannable input in place, so the caller's text changes
        // even when no links are found.
        if (text is Spannable) {
            val spans = text.getSpans(0, text.length, URLSpan::class.java)
            for (i in spans.size - 1 downTo 0) {
                text.removeSpan(spans[i])
            }
        }
        val linkSpecs = arrayListOf<LinkSpec>()
        with(MaskType) {
            if (mask.meet(MaskType.WEB_URL)) {
                collectLinks(
                    linkSpecs,
                    text,
                    Patterns.WEB_URL,
                    arrayOf("https://", "http://", "rtsp://"),
                    createMatchFilter()
                )
            }
            // Email matches are appended to the same list after the web ones, and the two sets are
            // not checked against each other.
            if (mask.meet(MaskType.EMAIL)) {
                collectLinks(
                    linkSpecs,
                    text,
                    Patterns.EMAIL_ADDRESS,
                    arrayOf("mailto:"),
                    null
                )
            }
        }
        if (linkSpecs.isEmpty()) {
            debug("Links not found in $text")
            return text
        }

        debug("For text=\"$text\", found links=$linkSpecs")

        val spannable = SpannableString.valueOf(text)
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps a span from growing when text is inserted at either of
        // its ends.
        linkSpecs.forEach { linkSpanSpec ->
            spannable.setSpan(
                getActionSpan(
                    linkSpanSpec,
                    linkAction,
                    extraAction,
                    color,
                    underlineLinks
                ),
                linkSpanSpec.start,
                linkSpanSpec.end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannable
    }

    companion object {
        fun isValidMatch(s: CharSequence, start: Int, end: Int): Boolean {
            return if (start == 0 && end < s.length && s[end] != '@') {
                true
            } else (start <= 0 || s[start - 1] != '@')
                    && (end >= s.length || s[end] != '@')
        }
    }

}
