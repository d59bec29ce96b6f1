/*
 * Adapts a per-item content-type function to an index lookup over the captured list; an index
 * outside the list throws IndexOutOfBoundsException.
 */
package com.talrero.app.ui.screens

import com.talrero.app.data.db.NotificationEntity

class NotificationItemContentTypeAt(
    private val contentType: Function1<NotificationEntity, Nothing?>,
    private val items: List<NotificationEntity>
) : Function1<Int, Nothing?> {
    override fun invoke(index: Int): Nothing? = contentType(items[index])
}
