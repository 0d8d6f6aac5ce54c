package app.cache.codec.image;

public class ConfigEntry {

  public int id;
  public String name;
  public String label;
  public String value;
  
  /**
   * Fields are public and mutable and are stored exactly as passed.
   */
  public ConfigEntry(int id, String name, String label, String value) {
    this.id = id;
    this.name = name;
    this.label = label;
    this.value = value;
  }
}
