/*
 * Shows a reorderable list of EditListItem rows on a RecyclerView, with each row's content view
 * coming from an ArrayAdapter. setAdapter wraps that ArrayAdapter in EditListViewAdapter, which
 * keeps a second list, items, in the same order. It also attaches an ItemTouchHelper and a touch
 * listener that starts a drag when a row's handle is pressed. Adding, removing and moving change
 * both lists together and then run the change listener. setAdapter has to come first: before it,
 * the other methods do nothing and items is empty.
 */
package de.norlania.lib.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.ui.toList
import com.teltatra.easyhome.R
import java.util.Collections

abstract class BaseEditListView : RecyclerView {

    /**
     * Defaults: no color bar, movable, deletable, handle shown and the enabled row color.
     */
    interface EditListItem {
        /**
         * A non-null value is a color int for the row's color bar; null hides the bar.
         */
        val backgroundColor: Int?
            get() =  null
        val isMovable: Boolean
            get() =  true
        val isDeletable: Boolean
            get() =  true
        val isHandleVisible: Boolean
            get() =  true
        val isEnabled: Boolean
            get() =  true
    }


    /**
     * Null until setAdapter accepts a wrapper; the methods that reach it through ?. do nothing
     * before that.
     */
    private var editAdapter: EditListViewAdapter?= null


    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    init {
        // Change animations are off, so notifyItemRangeChanged rebinds rows without a change
        // animation; the cast expects a SimpleItemAnimator.
        layoutManager = LinearLayoutManager(context)
        (itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
    }


    /**
     * The wrapper copies the ArrayAdapter's items once; addItem and removeItem update both lists,
     * while direct changes to the ArrayAdapter are not copied.
     */
    fun setAdapter(adapter: ArrayAdapter<EditListItem>) {
        this.setAdapter(EditListViewAdapter(adapter))
    }

    override fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        if (adapter != null && adapter is EditListViewAdapter) {
            super.setAdapter(adapter)
            this.editAdapter = adapter

            val itemTouchHelper = ItemTouchHelper(EditListTouchCallback(adapter))
            itemTouchHelper.attachToRecyclerView(this)
            // Dragging starts when a touch goes down on a row's handle icon.
            addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
                override fun onInterceptTouchEvent(recyclerView: RecyclerView, event: MotionEvent): Boolean {
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        // Only x is compared, since the row under the touch is already known; the
                        // hit rect is relative to the row, so it matches the list's x when the row
                        // starts at the list's left edge.
                        findChildViewUnder(event.x, event.y)?. let { childView ->
                            if (childView is ViewGroup) {
                                childView.findViewById<ImageView>(R.id.handleIcon).let { handleIcon ->
                                    val outRect = Rect()
                                    handleIcon.getHitRect(outRect)
                                    val left = outRect.left.toFloat()
                                    val right = outRect.right.toFloat()
                                    if (event.x in left..right) {
                                        // ItemTouchHelper only drags rows whose movement flags
                                        // allow it, so pressing the handle of an immovable row
                                        // does nothing.
                                        itemTouchHelper.startDrag(getChildViewHolder(childView))
                                    }
                                }
                            }
                        }
                    }
                    // Never intercepts, so taps still reach the row's views, such as the delete
                    // button; once startDrag is called, ItemTouchHelper handles the gesture.
                    return false
                }
                override fun onTouchEvent(recyclerView: RecyclerView, event: MotionEvent) {
                }
                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
                }
            })

        } else {
            throw IllegalArgumentException("EditListView only supports adapters of type EditListViewAdapter")
        }
    }

    fun setOnChangeOccurredListener(onChangeOccurredListener: () -> Unit) {
        editAdapter?. setChangeListener(onChangeOccurredListener)
    }

    /**
     * Read from the ArrayAdapter, not from the wrapper's copy, with null entries dropped; empty
     * when no adapter is set.
     */
    val items: List<EditListItem>
        get() = editAdapter?. arrayAdapter?. toList()?. filterNotNull() ?: ArrayList()

    /**
     * Appends to both lists and reports the insert at the last index: with 3 items, the new one is
     * at position 3.
     */
    fun addItem(item: EditListItem) {
        val arrayAdapter = editAdapter?. arrayAdapter
        editAdapter?. items?. add(item)
        arrayAdapter?. add(item)
        editAdapter?. let { it.notifyItemInserted(it.items.size - 1) }
        editAdapter?. getChangeListener()?. invoke()
    }

    /**
     * False for out-of-range positions, for NO_POSITION (-1) and when no adapter is set.
     */
    fun isItemMovable(position: Int): Boolean {
        return (
            0 <= position && position < (editAdapter?. arrayAdapter?. toList()?. size ?: 0) &&
            editAdapter?. arrayAdapter?. getItem(position)?. isMovable ?: false
        )
    }

    /**
     * The object removed from items at the ArrayAdapter's position is also removed from the
     * ArrayAdapter, so both lists must share one order. An item that is not found gives -1 and
     * nothing is removed, but the change listener still runs. Removing position 1 of 4 rebinds
     * from position 1 with a count of 3.
     */
    fun removeItem(item: EditListItem) {
        editAdapter?. also { editAdapter ->
            editAdapter.arrayAdapter.getPosition(item).let { position ->
                if (0 <= position && position < editAdapter.items.size) {
                    editAdapter.arrayAdapter.remove(editAdapter.items.removeAt(position))
                    editAdapter.notifyItemRemoved(position)
                    editAdapter.notifyItemRangeChanged(position, editAdapter.items.size)
                }
            }
            editAdapter.getChangeListener()?. invoke()
        }
    }



    /**
     * Scrolls the row at position into view. NO_POSITION (-1) leaves the list where it is.
     */
    fun selectPosition(position: Int) {
        scrollToPosition(position)
    }


    interface ItemMoveListener {
        fun onItemMove(fromPosition: Int, toPosition: Int): Boolean
    }


    inner class EditListTouchCallback : ItemTouchHelper.Callback {

        private val listener: ItemMoveListener

        constructor(listener: ItemMoveListener) : super() {
            this.listener = listener
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // do nothing
        }

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            // Only movable rows get drag flags, and only up and down; a holder with no adapter
            // position gets none, and swiping is never allowed.
            val dragFlags = if (viewHolder.adapterPosition.let { this@BaseEditListView.isItemMovable(it) }) {
                ItemTouchHelper.UP or ItemTouchHelper.DOWN
            } else {
                0
            }
            val swipeFlags = 0
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags)
        }

        override fun isLongPressDragEnabled(): Boolean {
            return false
        }

        override fun isItemViewSwipeEnabled(): Boolean {
            return false
        }

        /**
         * Returning false, as for an immovable target, leaves the dragged row where it is.
         */
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            return listener.onItemMove(
                viewHolder.adapterPosition, target.adapterPosition
            )
        }
    }



    private class EditListViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>, ItemMoveListener {

        val arrayAdapter: ArrayAdapter<EditListItem>

        /**
         * Holds the ArrayAdapter's items in the same order and is used for moves and removals; the
         * row count comes from the ArrayAdapter, so both lists must stay the same length.
         */
        val items = ArrayList<EditListItem>()

        fun getChangeListener(): (() -> Unit)? {
            return changeListener
        }
        private var changeListener: (() -> Unit)? = null
        fun setChangeListener(l: (() -> Unit)?) {
            changeListener = l
        }


        constructor(adapter: ArrayAdapter<EditListItem>) : super() {
            this.arrayAdapter = adapter
            for (i in 0 ..< adapter.count) {
                items.add(adapter.getItem(i)!!)
            }
        }


        class EditListViewHolder : RecyclerView.ViewHolder {

            interface OnRemoveListener {
                fun onRemove(position: Int)
            }

            val rowLayout: LinearLayout
            val contentFrame: FrameLayout
            val handleView: ImageView
            val deleteButton: ImageView
            val colorBar: View
            val listener: OnRemoveListener


            constructor(itemView: LinearLayout, listener: OnRemoveListener) : super(itemView) {
                rowLayout = itemView.findViewById(R.id.rowLayout)
                contentFrame = itemView.findViewById(R.id.contentFrame)
                handleView = itemView.findViewById(R.id.handleIcon)
                deleteButton = itemView.findViewById(R.id.deleteButton)
                colorBar = itemView.findViewById(R.id.colorBar)
                this.listener = listener
            }
        }


        override fun getItemCount(): Int {
            return arrayAdapter.count
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            onBindViewHolder(holder as EditListViewHolder, position)
        }
        fun onBindViewHolder(holder: EditListViewHolder, position: Int) {
            arrayAdapter.getItem(position)?. also { item ->
                holder.rowLayout.setBackgroundColor(ContextCompat.getColor(
                    holder.rowLayout.context,
                    if (item.isEnabled) R.color.rowEnabled else R.color.rowDisabled
                ))

                holder.handleView.isVisible = item.isHandleVisible

                // The content view is rebuilt on every bind, with no view to reuse; passing the
                // frame as parent gives it FrameLayout params, which the cast below relies on.
                holder.contentFrame.removeAllViews()
                arrayAdapter.getView(position, null, holder.contentFrame).also {
                    holder.contentFrame.addView(it)
                    it.layoutParams = (it.layoutParams as FrameLayout.LayoutParams).apply {
                        gravity = Gravity.CENTER
                    }
                }

                holder.deleteButton.isVisible = item.isDeletable
                // Non-deletable rows hide the button, so a listener left from an earlier bind
                // cannot be clicked.
                if (item.isDeletable) {
                    holder.deleteButton.setOnClickListener { view ->
                        onRemoveClicked(holder, view)
                    }
                }

                item.backgroundColor.also { backgroundColor ->
                    holder.colorBar.isVisible = backgroundColor != null
                    if (backgroundColor != null) {
                        holder.colorBar.setBackgroundColor(backgroundColor)
                    }
                }
            }
        }

        /**
         * Each holder gets its own remove listener, which removes the item from both lists,
         * rebinds the following rows and runs the change listener.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditListViewHolder {
            LayoutInflater.from(parent.context).inflate(R.layout.edit_row, parent, false).also { itemView ->
                return EditListViewHolder(itemView as LinearLayout, object : EditListViewHolder.OnRemoveListener {
                    override fun onRemove(position: Int) {
                        if (position in 0..items.size) {
                            arrayAdapter.remove(items.removeAt(position))
                            notifyItemRemoved(position)
                            notifyItemRangeChanged(position, items.size)
                            changeListener?. invoke()
                        }
                    }
                })
            }
        }

        private fun onRemoveClicked(viewHolder: EditListViewHolder, view: View) {
            // adapterPosition is read at click time, so earlier removals that shifted this row are
            // taken into account; NO_POSITION (-1) is ignored by onRemove.
            viewHolder.listener.onRemove(viewHolder.adapterPosition)
        }


        /**
         * Only moves onto a movable target. The dragged item is swapped one step at a time: a move
         * from 1 to 3 turns [A,B,C,D] into [A,C,D,B], and a move from 3 to 1 turns it into
         * [A,D,B,C].
         */
        override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
            val targetItem = arrayAdapter.getItem(toPosition)
            if (targetItem?. isMovable == true) {
                if (fromPosition < toPosition) {
                    for (i in fromPosition ..< toPosition) {
                        Collections.swap(items, i, i + 1)
                    }
                } else if (toPosition + 1 <= fromPosition) {
                    var i = fromPosition
                    while (true) {
                        Collections.swap(items, i, i - 1)
                        if (i == toPosition + 1) {
                            break
                        }
                        i--
                    }
                }
                // The ArrayAdapter is rebuilt from items with its own notifications off; turning
                // them back on does not notify by itself.
                arrayAdapter.setNotifyOnChange(false)
                arrayAdapter.clear()
                arrayAdapter.addAll(items)
                arrayAdapter.setNotifyOnChange(true)

                notifyItemMoved(fromPosition, toPosition)
                changeListener?. invoke()
                return true
            }
            return false
        }
    }
}
