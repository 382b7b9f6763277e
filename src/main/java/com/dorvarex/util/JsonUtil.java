package com.dorvarex.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvarex.http.base.HttpBackForm;
import com.dorvarex.http.base.MyHttpBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps JSON onto the beans' public fields by name: strings, numbers, booleans, nested beans and
 * lists of them. A field whose value is missing, null or of the wrong kind keeps its default.
 * Gives null where the text is no JSON of the asked shape.
 */
public class JsonUtil<T> {

	@SuppressWarnings("unchecked")
	public T json2Bean(String json, String className) {
		try {
			return (T) toBean(new JSONObject(json), Class.forName(className));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public List<T> json2List(String jsonArray, String className) {
		try {
			return (List<T>) toList(new JSONArray(jsonArray), Class.forName(className));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The "result" field of a successful reply, as text; null for a failed reply, one that is no
	 * JSON object, or one without "result".
	 */
	public static String resultOf(MyHttpBack back) {
		if (back.getStatus() == HttpBackForm.SUCCESS) {
			try {
				JSONObject json = new JSONObject(back.getValue());
				if (json.has("result")) {
					return json.getString("result");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** The bean's public fields as a JSON object, the reverse of json2Bean. */
	public static JSONObject bean2Json(Object bean) throws Exception {
		JSONObject json = new JSONObject();
		for (Field field : bean.getClass().getFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				json.put(field.getName(), toJsonValue(field.get(bean)));
			}
		}
		return json;
	}

	private static Object toJsonValue(Object value) throws Exception {
		if (value == null || value instanceof String || value instanceof Number
				|| value instanceof Boolean) {
			return value;
		}
		if (value instanceof List) {
			JSONArray array = new JSONArray();
			for (Object item : (List<?>) value) {
				array.put(toJsonValue(item));
			}
			return array;
		}
		return value.getClass().getName().startsWith("java.") ? null : bean2Json(value);
	}

	private static Object toBean(JSONObject json, Class<?> type) throws Exception {
		Object bean = newInstance(type);
		for (Field field : type.getFields()) {
			String name = field.getName();
			if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())
					|| json.isNull(name)) {
				continue;
			}
			try {
				Object value = readField(json, name, field);
				if (value != null) {
					field.set(bean, value);
				}
			} catch (JSONException e) {
				// a value of the wrong kind leaves the field as it is
			}
		}
		return bean;
	}

	private static Object readField(JSONObject json, String name, Field field) throws Exception {
		Class<?> type = field.getType();
		if (type == String.class) {
			return json.getString(name);
		} else if (type == int.class || type == Integer.class) {
			return json.getInt(name);
		} else if (type == long.class || type == Long.class) {
			return json.getLong(name);
		} else if (type == double.class || type == Double.class) {
			return json.getDouble(name);
		} else if (type == float.class || type == Float.class) {
			return (float) json.getDouble(name);
		} else if (type == boolean.class || type == Boolean.class) {
			return json.getBoolean(name);
		} else if (List.class.isAssignableFrom(type)) {
			Class<?> item = (Class<?>) ((ParameterizedType) field.getGenericType())
					.getActualTypeArguments()[0];
			return toList(json.getJSONArray(name), item);
		} else if (json.optJSONObject(name) != null && !type.getName().startsWith("java.")) {
			return toBean(json.getJSONObject(name), type);
		}
		return null;
	}

	private static List<Object> toList(JSONArray array, Class<?> item) throws Exception {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			if (item == String.class) {
				list.add(array.getString(i));
			} else {
				list.add(toBean(array.getJSONObject(i), item));
			}
		}
		return list;
	}

	/** Beans whose only constructor reads a Parcel are made from an empty one. */
	private static Object newInstance(Class<?> type) throws Exception {
		try {
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (NoSuchMethodException e) {
			Parcelable.Creator<?> creator = (Parcelable.Creator<?>) type.getField("CREATOR").get(null);
			Parcel parcel = Parcel.obtain();
			try {
				return creator.createFromParcel(parcel);
			} finally {
				parcel.recycle();
			}
		}
	}
}
