package prideria.foxantivpn.utils.json;

/**
 * A JSON value; Gson reads and prints it.
 */
public class JsonElement {

  private final com.google.gson.JsonElement element;

  JsonElement(com.google.gson.JsonElement element) {
    this.element = element;
  }

  /** Throws IllegalStateException when the value is not an object. */
  public JsonObject getAsJsonObject() {
    return new JsonObject(element.getAsJsonObject());
  }

  public boolean getAsBoolean() {
    return element.getAsBoolean();
  }

  public String getAsString() {
    return element.getAsString();
  }

  @Override
  public String toString() {
    return element.toString();
  }
}
