/*
 * Builds Jsonable objects from org.json data by reflection. analyse creates an instance with the
 * no-argument constructor. For each public field marked with the Model annotation, it walks the
 * annotation's path to find the JSON object and key, then stores a value converted to the field's
 * type. Array fields and nested Jsonable fields recurse into analyse. Lookup and conversion
 * failures are swallowed, so a missing or mistyped value leaves the field null or at its initial
 * value instead of failing the parse.
 */
package com.briletor.platform.json;

import android.text.TextUtils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelAnalysiser {

    /**
     * 解析基类为成员变量的JSON数据。
     * @param obj json对象
     * @param classType 基类的字节码类型。
     * @return 解析得到的对象，失败返回null。
     * @see Jsonable
     * @see Model
     */
    @SuppressWarnings("unchecked")
    public <T extends Jsonable> T analyse(JSONObject obj, Class<T> classType) {
        T instance = null;
        try {
            // If the class cannot be instantiated, e.g. it has no accessible no-argument
            // constructor, analyse returns null without reading anything.
            instance = classType.newInstance();
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }
        if (instance != null) {
            // getFields returns only public fields, inherited ones included, so annotated
            // non-public fields are never filled.
            Field[] fields = classType.getFields();
            JSONObject jsonObj = null;
            for (Field field : fields) {
                Model model = field.getAnnotation(Model.class);
                if (model != null) {
                    String[] path = model.path();
                    if (isPathEmpty(path)) {
                        path = new String[] { field.getName() };
                    }
                    // The walk starts again from the root object for every field.
                    jsonObj = obj;
                    // 沿路径逐级查找，查找失败时停止；取值使用停止处对应的键
                    int i = path.length;
                    // For path {"a","b","c"} the loop descends through "a" then "b" and ends with
                    // i at 1, so the key read is "c". If "a" is not an object, it breaks with i at
                    // 3 and reads key "a" from the root instead.
                    for (; i > 1; i--) {
                        try {
                            jsonObj = jsonObj.getJSONObject(path[path.length - i]);
                        } catch (JSONException e) {
                            break;
                        }
                    }
                    setTypedField(instance, field, field.getType(), jsonObj, path[path.length - i]);
                }
            }
        }
        return instance;
    }

    /**
     * An array field needs a JSON array under the key, and each element must be a JSON object that
     * analyse parses into the component type. Any failure leaves the whole field untouched.
     */
    private void setTypedField(Object object, Field field, Class clazz, JSONObject obj, String path) {
        boolean isArray = clazz.isArray();
        if (!isArray) {
            setTypedNonArrayFiled(object, field, clazz, obj, path);
        } else {
            try {
                JSONArray array = obj.getJSONArray(path);
                int length = array.length();
                Object value = Array.newInstance(clazz.getComponentType(), length);
                for (int i = 0; i < length; i++) {
                    Array.set(value, i, analyse(array.getJSONObject(i), clazz.getComponentType()));
                }
                field.set(object, value);
            } catch (JSONException e) {
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) {
            }
        }
    }

    private void setTypedNonArrayFiled(Object object, Field field, Class clazz, JSONObject obj, String path) {
        try {
            // getTypedValue yields null for a missing key or an unsupported type. Setting null on
            // a primitive field throws IllegalArgumentException, which is caught, so the field
            // keeps its default.
            field.set(object, getTypedValue(obj, clazz, path));
        } catch (IllegalAccessException e) {
        } catch (IllegalArgumentException e) {
        }
    }

    private Object getTypedValue(JSONObject jsonObj, Class clazz, String path) {

        Object value = null;
        if (clazz == boolean.class || clazz == Boolean.class) {
            try {
                value = jsonObj.getBoolean(path);
            } catch (JSONException e) {
                value = null;
            }
        } else if (clazz == int.class || clazz == Integer.class) {
            try {
                value = jsonObj.getInt(path);
            } catch (JSONException e) {
                value = null;
            }
        } else if (clazz == double.class || clazz == Double.class) {
            try {
                value = jsonObj.getDouble(path);
            } catch (JSONException e) {
                value = null;
            }
        } else if (clazz == float.class || clazz == Float.class) {
            try {
                // Read as a double and narrowed to float.
                value = (float) jsonObj.getDouble(path);
            } catch (JSONException e) {
                value = null;
            }
        } else if (clazz == String.class) {
            try {
                value = jsonObj.getString(path);
                // A value whose trimmed text is "null" is stored as an empty string.
                if (value != null && "null".equals(((String) value).trim())) {
                    value = "";
                }
            } catch (JSONException e) {
                value = null;
            }
        } else if (clazz == JSONObject.class) {
            try {
                value = jsonObj.getJSONObject(path);
            } catch (JSONException e) {
                value = null;
            }
        } else if (clazz == JSONArray.class) {
            try {
                value = jsonObj.getJSONArray(path);
            } catch (JSONException e) {
                value = null;
            }
        } else if (Jsonable.class.isAssignableFrom(clazz)) {
            try {
                value = analyse(jsonObj.getJSONObject(path), clazz);
            } catch (JSONException e) {
                value = null;
            }
        }
        return value;
    }

    /**
     * A path counts as empty when it is null, has no elements, or every element is null or empty,
     * e.g. {"", ""}; the field name then becomes the only key.
     */
    private boolean isPathEmpty(String[] path) {
        boolean result = false;
        if (path == null || path.length == 0) {
            result = true;
        } else {
            result = true;
            for (String pe : path) {
                if (!TextUtils.isEmpty(pe)) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }
}
