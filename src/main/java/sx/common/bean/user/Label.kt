/*
 * Holds a label's fixed number and name plus a changeable has flag.
 */
package sx.common.bean.user

/**
 * Since has is var and part of the data class, changing it also changes equals and hashCode.
 */
data class Label(
   val lableNo:String,
   val lableName:String,
   var has:Boolean)
