/*
 * Index-based key lookup that fetches the item at that index from the captured list and applies
 * the key function.
 */
package com.talrero.app.ui.screens

import com.talrero.app.data.db.NotificationEntity

class NotificationItemKeyAt(
    private val key: Function1<NotificationEntity, Any>,
    private val items: List<NotificationEntity>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
