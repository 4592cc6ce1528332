/*
 * Contract for objects that expose their contents as a list of unspecified element type.
 */
package com.valsato.tubeandbus.vo;

import java.util.List;

public interface IValueObject {

	public List<?> getData();
}
