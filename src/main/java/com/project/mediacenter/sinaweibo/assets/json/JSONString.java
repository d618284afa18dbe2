package com.project.mediacenter.sinaweibo.assets.json;

/**
 * The <code>JSONString</code> interface allows a <code>toJSONString()</code> 
 * method so that a class can change the behavior of 
 * <code>JSONArray.toString()</code>, <code>JSONObject.toString()</code>, and 
 * <code>JSONWriter.value(</code>Object<code>)</code>. The 
 * <code>toJSONString</code> method should take no arguments, and should return 
 * a <code>String</code>.
 */
public interface JSONString {

	/**
	 * The <code>toJSONString</code> method allows a class to produce its own 
	 * JSON serialization. 
	 *
	 * @return A strictly syntactically correct JSON text.
	 */
	public String toJSONString();
	
}
