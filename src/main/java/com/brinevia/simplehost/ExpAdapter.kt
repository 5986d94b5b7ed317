/*
 * Feeds an ExpandableListView from an insertion-ordered map whose keys become group headers and
 * whose lists become child rows. getKey turns a group position into a key by walking the map in
 * order, so each lookup takes time linear in the number of groups. Child rows show each Data's
 * Link text, and group rows show the key centred.
 */
package com.brinevia.simplehost

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import java.util.LinkedHashMap

class ExpAdapter(private val inflater: LayoutInflater, private val input: LinkedHashMap<String, List<Data>>) : BaseExpandableListAdapter() {

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return getChildData(groupPosition, childPosition)
    }

    /**
     * Resolves the group's key first and then indexes into its list. Both positions must be in
     * range, or the !! or the list index throws.
     */
    private fun getChildData(groupPosition: Int, childPosition: Int): Data {
        val key = getKey(groupPosition)
        return input[key]!![childPosition]
    }

    /**
     * Counts entries in iteration order and keeps the key whose index equals keyPosition. For keys
     * [A, B], position 1 gives B; a position past the end gives null.
     */
    private fun getKey(keyPosition: Int): String? {
        var key: String? = null
        var count = 0
        input.forEach {
            if (count++ == keyPosition) key = it.key
        }

        return key
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return getChildData(groupPosition, childPosition).id.toLong()
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val textView: TextView = if (convertView == null) inflater.inflate(R.layout.xml_links, parent, false).findViewById<TextView>(R.id.txtLink) else convertView as TextView

        val item = getChildData(groupPosition, childPosition)
        textView.text = item.Link

        return textView
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        val key = getKey(groupPosition)
        return input[key]!!.size
    }

    override fun getGroup(groupPosition: Int): Any? {
        return getKey(groupPosition)
    }

    override fun getGroupCount(): Int {
        return input.size
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        var textView: TextView = if (convertView == null) inflater.inflate(android.R.layout.simple_list_item_1, parent, false) as TextView else convertView as TextView

        val key = getKey(groupPosition)
        textView.text = key
        textView.gravity = Gravity.CENTER

         return textView
    }

    /**
     * Every group reports id 0, and hasStableIds returns false, so the list does not use ids to
     * track groups.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return 0
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true;
    }
}
