package prideria.foxantivpn.utils.json;

/**
 * Parses JSON text with Gson.
 */
public final class JsonParser {

  private JsonParser() {
  }

  /** Throws com.google.gson.JsonSyntaxException when the text is not JSON. */
  public static JsonElement parseString(String json) {
    return new JsonElement(com.google.gson.JsonParser.parseString(json));
  }
}
