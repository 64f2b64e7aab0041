package jp.melrovio.commons.utility;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class JsonUtil {

  /**
   * serializeNulls makes toJson write null fields as "field": null instead of leaving them out.
   * This applies to both serialize overloads.
   */
  private static final Gson GSON = new GsonBuilder().serializeNulls().create();
  /**
   * This is a list of JSON trees. parseList first reads into this and then converts each element
   * separately.
   */
  private static final Type TYPE = new TypeToken<ArrayList<JsonElement>>() {}.getType();

  private JsonUtil() {
    
  }
  
  /**
   * JSON文字列をクラスにパースする.
   * @param json JSON文字列
   * @param clazz パース先のクラス
   * @return パースしたクラス
   */
  public static <T> T parse(String json, Class<T> clazz) {
    return GSON.fromJson(json, clazz);
  }

  /**
   * JSON文字列をクラスにパースする.
   * @param json JSON文字列
   * @param type パース先のType
   * @return パースしたクラス
   */
  public static <T> T parse(String json, Type type) {
    return GSON.fromJson(json, type);
  }

  /**
   * JSON文字列をクラスの配列にパースする.
   * @param json JSON文字列
   * @param clazz パース先クラス
   * @return パースしたクラスの配列
   */
  public static <T> ArrayList<T> parseList(String json, Class<T> clazz) {
    // Each element is first read as a JSON tree, which keeps numbers as written, then bound to
    // clazz. Gson returns null for empty input, so list.size() then throws a NullPointerException.
    final ArrayList<JsonElement> list = GSON.fromJson(json, TYPE);
    final ArrayList<T> resultList = new ArrayList<T>(list.size());

    for (int i = 0; i < list.size(); i++) {
      JsonElement element = list.get(i);
      resultList.add(GSON.fromJson(element, clazz));
    }

    return resultList;
  }

  /**
   * JSON文字列をLong配列にパースする.
   * @param json JSON文字列
   * @return パースしたLong配列
   */
  public static Long[] parseLongArray(String json) {
    // Gson returns null for empty input. A JSON null element stays null in the array.
    return GSON.fromJson(json, Long[].class);
  }

  /**
   * JSON文字列をmapにパースする.
   * @param json JSON文字列
   * @return パースしたmap
   */
  public static LinkedHashMap<String, String> parseMap(String json) {
    LinkedHashMap<String, String> resultMap = new LinkedHashMap<String, String>();
    
    // The top level must be a JSON object, or getAsJsonObject throws. A nested object or array
    // value makes getAsString throw. A JSON null is stored as a Java null rather than the string
    // "null". Entries keep the input order because the result is a LinkedHashMap.
    JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
    for(Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
      String key = entry.getKey();
      JsonElement value = entry.getValue();
      resultMap.put(key, value.isJsonNull() ? null : value.getAsString());
    }

    return resultMap;
  }

  /**
   * JSON文字列をString配列にパースする.
   * @param json JSON文字列
   * @return パースしたString配列
   */
  public static String[] parseStringArray(String json) {
    return GSON.fromJson(json, String[].class);
  }

  /**
   * Listをシリアライズする.
   * @param object シリアライズ対象
   * @return シリアライズ結果
   */
  public static <T> String serialize(ArrayList<T> object) {
    return GSON.toJson(object);
  }

  /**
   * 任意のクラスをシリアライズする.
   * @param object シリアライズ対象
   * @return シリアライズ結果
   */
  public static <T> String serialize(T object) {
    return GSON.toJson(object);
  }
}
