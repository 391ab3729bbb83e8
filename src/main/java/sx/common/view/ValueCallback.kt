/*
 * Generic callback reporting when a value is shown, hidden or selected.
 */
package sx.common.view

interface ValueCallback<T> {
    fun onShow(value: T)
    fun onHide(value: T)
    fun onSelect(value: T)
}
