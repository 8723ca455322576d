/*
 * Callbacks through which row view holders report taps and checkbox changes by adapter position.
 */
package de.telsalix.adapter

interface InteractionListener {
    fun onItemCheckClicked(position:Int, checked:Boolean)
    fun onItemClicked(position:Int)
}
