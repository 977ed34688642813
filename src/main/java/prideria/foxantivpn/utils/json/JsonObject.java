package prideria.foxantivpn.utils.json;

/**
 * A JSON object; Gson reads and prints it.
 */
public class JsonObject extends JsonElement {

  private final com.google.gson.JsonObject object;

  public JsonObject() {
    this(new com.google.gson.JsonObject());
  }

  JsonObject(com.google.gson.JsonObject object) {
    super(object);
    this.object = object;
  }

  public void addProperty(String property, String value) {
    object.addProperty(property, value);
  }

  public boolean has(String memberName) {
    return object.has(memberName);
  }

  /** Gives null when the object has no such member. */
  public JsonElement get(String memberName) {
    com.google.gson.JsonElement member = object.get(memberName);
    return member == null ? null : new JsonElement(member);
  }
}
