/*
 * Reads face attributes held as JSON-shaped objects: each getter turns its field into text, parses
 * it as a JSONObject and converts the "value" entry into a number or label. On JSON parse failures
 * the getters fall back to 0, "0" or 男 instead of throwing.
 */
package com.galrorio.ui;

import org.json.JSONException;
import org.json.JSONObject;

public class Attribute {
	public Object age;// {"value" : [10,70]
	public Object gender;// {"value" : "Female"}
	public Object pose;// {"pitch_angle" :8.98,"yaw_angle" : 6.96,"roll_angle" : 2.66
	public Object smiling;// {"value" : [0,100]}
	public Object race;// {"value" : "Asian"}
	public Object glass;// {"value" : "None", "confidence" : 72.984}
	/**
	 * 获取年纪
	 * @return int "value" : [10,70]
	 */
	public int getAgeint() {
		// Any exception here, including a missing age or a non-numeric value, yields 0, and "25.7"
		// becomes 25 by truncation.
		int value = 0;
		try {
			JSONObject jsonObject1 = new JSONObject(age.toString());
			value = (int) Double
					.parseDouble(jsonObject1.getString("value"));
		} catch (Exception e) {
			e.printStackTrace();
			value = 0;
		}
		return value;
	}

	/**
	 * 获取年纪
	 * @return String "value" : [10,70]
	 */
	public String getAge() {
		// Unlike getAgeint this subtracts one, so "25.7" gives "24", and only JSON errors fall
		// back to "0".
		String value = "0";
		try {
			JSONObject jsonObject1 = new JSONObject(age.toString());
			value = "" + ((int) Double.parseDouble(jsonObject1.getString("value")) - 1);
		} catch (JSONException e) {
			e.printStackTrace();
			value = "0";
		}
		return value;
	}

	/**
	 *获取微笑值
	 * @return String  "value" : [0,100]
	 */
	public String getSmiling() {
		String value = "0";
		try {
			JSONObject jsonObject1 = new JSONObject(smiling.toString());
			value = jsonObject1.getString("value");
			value = "" + (int)Double.parseDouble(value);
		} catch (JSONException e) {
			e.printStackTrace();
			value = "0";
		}
		return value;
	}

	/**
	 * 获取性别
	 * @return String {"value" : "Female"}
	 */
	public String getGender() {
		String value = "男";
		try {

			JSONObject jsonObject1 = new JSONObject(gender.toString());
			value = jsonObject1.getString("value");
			// Only the exact text "Male" maps to 男, while "Female" or any other value maps to 女.
			if ("Male".equals(value)) {
				value = "男";
			} else {
				value = "女";
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
}
