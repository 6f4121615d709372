/*
 * Wraps an org.json JSONObject so it can be sent over the TCP layer as a MessagePack map.
 * Instances come from the constructors, create, or the obtain overloads, which reuse up to 15
 * recycled instances from a synchronized pool and replace their mJsonData. The package-private
 * marshal and unMarshal run through JsonDataTemplate. Writing flattens the JSONObject into nested
 * HashMaps and ArrayLists whose all-digit keys become Integers. Reading turns MessagePack values
 * back into JSON types with every key stringified.
 */
package com.netease.cc.common.tcp;

import android.annotation.SuppressLint;
import android.support.v4.util.Pools;

import com.netease.cc.common.log.Log;
import com.netease.cc.utils.StringUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.template.AbstractTemplate;
import org.msgpack.type.ArrayValue;
import org.msgpack.type.MapValue;
import org.msgpack.type.Value;
import org.msgpack.unpacker.Unpacker;

@SuppressLint({"ParseXXXLint", "SerializableLint"})
public class JsonData implements Serializable {
	public static final String TAG = "JsonData";
	private static final int MAX_POOL_SIZE = 15;
	// Holds recycled instances for obtain; release returns false once MAX_POOL_SIZE instances are
	// stored, and a rejected instance is simply not kept.
	private static final Pools.SynchronizedPool<JsonData> JSON_DATA_POOL = new Pools.SynchronizedPool<>(MAX_POOL_SIZE);
	private static final long serialVersionUID = 1L;

	// Public and replaced wholesale by obtain and by JsonDataTemplate.read, rather than cleared in
	// place.
	public JSONObject mJsonData;

	public JsonData() {
		mJsonData = new JSONObject();
	}

	private JsonData(JSONObject jsonObject) {
		mJsonData = jsonObject;
	}

	private JsonData(Map<Object, Object> params) {
		// A null map yields an empty object; otherwise the entries are copied into a new
		// JSONObject.
		mJsonData = params == null ? new JSONObject() : new JSONObject(params);
	}

	public static JsonData create() {
		return new JsonData();
	}

	/**
	 * Instances of this method will attempt to reuse the data in the pool
	 * rather then allocating memory space for creating new instances
	 * usually resulting better performance.
	 *
	 * @param params not null
	 * @return the JsonData
	 */
	public static JsonData obtain(Map<Object, Object> params) {
		// acquire returns null when the pool is empty, and only then is a new JsonData allocated.
		JsonData instance = JSON_DATA_POOL.acquire();
		Log.b(TAG, "JsonData obtain(params) instance：" + instance);
		if (instance == null) {
			instance = new JsonData(params);
		} else {
			instance.mJsonData = new JSONObject(params);
		}
		return instance;
	}

	/**
	 * Instances of this method will attempt to reuse the data in the pool
	 * rather then allocating memory space for creating new instances
	 * usually resulting better performance.
	 *
	 * @param params not null
	 * @return the JsonData
	 */
	public static JsonData obtain(JSONObject params) {
		JsonData instance = JSON_DATA_POOL.acquire();
		Log.b(TAG, "JsonData obtain(params) instance：" + instance);
		if (instance == null) {
			instance = new JsonData(params);
		} else {
			// The caller's JSONObject is stored as is, not copied, so later changes to params show
			// up in this instance.
			instance.mJsonData = params;
		}
		return instance;
	}

	public static JsonData obtain() {
		JsonData instance = JSON_DATA_POOL.acquire();
		Log.b(TAG, "JsonData obtain() instance：" + instance);
		if (instance == null) {
			instance = new JsonData();
		} else {
			instance.mJsonData = new JSONObject();
		}
		return instance;
	}

	// A later obtain may hand this same object out again with a new mJsonData, so the caller must
	// drop its reference after recycling. A full pool rejects the instance and the log shows
	// false.
	public static void recycle(JsonData instance) {
		Log.b(TAG, "JsonData recycle() instance：" + instance);
		boolean result = JSON_DATA_POOL.release(instance);
		Log.b(TAG, "JsonData recycle() result：" + result);
	}

	// Each call builds a new MessagePack and decodes one JsonData through JsonDataTemplate.read.
	static JsonData unMarshal(byte[] bytes) throws IOException {
		return new MessagePack().read(bytes, new JsonDataTemplate());
	}

	static byte[] marshal(JsonData v) throws IOException {
		return new MessagePack().write(v, new JsonDataTemplate());
	}

	@Override
	public String toString() {
		if (mJsonData != null) {
			return mJsonData.toString();
		}
		return "null";
	}

	public static class JsonDataTemplate extends AbstractTemplate<JsonData> {
		/**
		 * An all-digit key becomes an Integer when it fits, e.g. "42" becomes 42. A key such as
		 * "99999999999" overflows int, throws in parseInt and stays a String. The value is stored
		 * unchanged either way.
		 */
		static void json2HashMap(String key, Object value, Map<Object, Object> m) {
			Object realKey = key;
			if (StringUtils.isAllDigits(key)) {
				try {
					realKey = Integer.parseInt(key);
				} catch (NumberFormatException e) {
					realKey = key;
				}
			}
			if (value instanceof String) {
				m.put(realKey, value);
			} else {
				m.put(realKey, value);
			}
		}

		/**
		 * Copies a JSONArray into l in order, turning nested objects into HashMaps and nested
		 * arrays into ArrayLists so the Packer sees only Java collections and scalars. A
		 * JSONException surfaces as a RuntimeException without the original cause attached.
		 */
		static void json2HashMap(JSONArray ja, List<Object> l) {
			try {
				for (int i = 0; i < ja.length(); ++i) {
					Object obj = ja.get(i);
					if (obj instanceof JSONObject) {
						Map<Object, Object> mm = new HashMap<>(0);
						json2HashMap((JSONObject) obj, mm);
						l.add(mm);
					} else if (obj instanceof JSONArray) {
						List<Object> ll = new ArrayList<>();
						json2HashMap((JSONArray) obj, ll);
						l.add(ll);
					} else if (obj instanceof String) {
						String realObj = obj.toString();
						l.add(realObj);
					} else {
						l.add(obj);
					}
				}
			} catch (JSONException e) {
				throw new RuntimeException("fatal error");
			}
		}

		private static void json2HashMap(JSONObject jo, Map<Object, Object> m) {
			try {
				Iterator<String> ito = jo.keys();
				while (ito.hasNext()) {
					// Keys are trimmed before the digit test, so " 7" also becomes Integer 7.
					String key = ito.next().trim();
					Object realKey = key;
					if (StringUtils.isAllDigits(key)) {
						try {
							realKey = Integer.parseInt(key);
						} catch (NumberFormatException e) {
							realKey = key;
						}
					}
					Object realValue;
					if (jo.get(key) instanceof JSONObject) {
						realValue = new HashMap<>(0);
						json2HashMap((JSONObject) jo.get(key), (Map<Object, Object>) realValue);
					} else if (jo.get(key) instanceof JSONArray) {
						realValue = new ArrayList<>();
						json2HashMap((JSONArray) jo.get(key), (List<Object>) realValue);
					} else {
						// Scalars go through the key-converting overload, which puts them into m
						// itself, so the shared put below is skipped.
						json2HashMap(key, jo.get(key), m);
						continue;
					}
					m.put(realKey, realValue);
				}
			} catch (JSONException e) {
				throw new RuntimeException("fatal error");
			}
		}

		/**
		 * Converts one MessagePack value into types JSONObject accepts, recursing for nested
		 * values. Nil becomes null, raw bytes a String passed through
		 * StringUtils.removeArabicHebrew, floats a Double, arrays a JSONArray and maps a
		 * JSONObject. Any failure, including a nil map key reaching toString, is rethrown as
		 * RuntimeException.
		 */
		private static Object toObject(Value value) {
			try {
				if (value.isNilValue()) {
					return null;
				} else if (value.isRawValue()) {
					return StringUtils.removeArabicHebrew(value.asRawValue().getString());
				} else if (value.isBooleanValue()) {
					return value.asBooleanValue().getBoolean();
				} else if (value.isIntegerValue()) {
					Long t = value.asIntegerValue().getLong();
					// Integers that fit in int are narrowed, e.g. 5 becomes Integer 5, while
					// 3000000000 stays a Long.
					if (t <= Integer.MAX_VALUE && t >= Integer.MIN_VALUE)
						return t.intValue();
					else
						return t;
				} else if (value.isFloatValue()) {
					return value.asFloatValue().getDouble();
				} else if (value.isArrayValue()) {
					ArrayValue v = value.asArrayValue();
					JSONArray ja = new JSONArray();
					for (Value item : v) {
						ja.put(toObject(item));
					}
					return ja;
				} else if (value.isMapValue()) {
					MapValue v = value.asMapValue();
					JSONObject jo = new JSONObject();
					for (Map.Entry<Value, Value> mapValue : v.entrySet()) {
						jo.put(toObject(mapValue.getKey()).toString(), toObject(mapValue.getValue()));
					}
					return jo;
				} else {
					throw new RuntimeException("fatal error");
				}
			} catch (Exception e) {
				throw new RuntimeException("fatal error");
			}
		}

		/**
		 * Builds "key : value " pairs, printing nothing for a null value.
		 */
		private String toString(Map<Object, Object> m) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<Object, Object> entry : m.entrySet()) {
				sb.append(entry.getKey()).append(" : ");
				if (entry.getValue() != null)
					sb.append(entry.getValue().toString());
				sb.append(" ");
			}
			return sb.toString();
		}

		@Override
		public JsonData read(Unpacker u, JsonData to, boolean required) {
			try {
				if (!required && u.trySkipNil()) {
					return null;
				}
				if (to == null) {
					to = JsonData.create();
				} else {
					to.mJsonData = new JSONObject();
					Log.b(TAG, "JsonData read() to：" + to);
				}

				int size = u.readMapBegin();

				for (int i = 0; i < size; ++i) {
					Object key = toObject(u.readValue());
					if (key instanceof byte[])
						key = new String((byte[]) key);
					Object value = toObject(u.readValue());
					to.mJsonData.put(key != null ? key.toString() : "", value);
				}
				u.readMapEnd();
			} catch (Throwable e) {
				Log.c(TAG, "fatal error", e, true);
			}
			return to;
		}

		@Override
		public void write(Packer pk, JsonData v, boolean required) throws IOException {
			if (v == null) {
				if (required) {
					throw new NullPointerException();
				}
				pk.writeNil();
				return;
			}

			Map<Object, Object> m = new HashMap<>(0);
			// The JSONObject is flattened first so Packer.write receives plain maps, lists and
			// scalars.
			json2HashMap(v.mJsonData, m);

			Log.c(TAG, "write: " + Thread.currentThread().toString());

			// The header count is m.size(), which matches the number of pairs the loop below
			// writes.
			pk.writeMapBegin(m.size());
			for (Map.Entry<Object, Object> entry : m.entrySet()) {
				pk.write(entry.getKey());
				pk.write(entry.getValue());
			}
			pk.writeMapEnd();
		}
	}
}
