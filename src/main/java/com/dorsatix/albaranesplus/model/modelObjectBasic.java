/*
 * Empty abstract root type for model objects; Obj_Linea extends it directly.
 */
package com.dorsatix.albaranesplus.model;

public abstract class modelObjectBasic {

}
