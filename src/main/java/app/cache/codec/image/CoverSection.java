/*
 * Holds one account record with an id, a username, a password and several optional profile
 * strings, and converts it to and from a JSON-style string through ExtensionFragment. The static
 * fromJson and toJson delegate to the shared EMPTY stub. EMPTY also builds the placeholder record:
 * id -1, empty username and password, null optional strings, and the device id taken from
 * AppContext. toJson and fromJson use the same nine keys, and equals and hashCode both cover all
 * nine fields.
 */
package app.cache.codec.image;

import app.cache.ExtensionFragment;
import app.tools.core.settings.AppContext;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * 表示用户信息的类。<br>
 * 包含用户的ID、用户名、密码、昵称、QQ号码、微信号、电话号码、邮箱和设备ID等信息。
 */
public final class CoverSection {
  /**
   * Shared stateless stub through which the static fromJson and toJson calls run.
   */
  public static final EmptyStub EMPTY = new EmptyStub(null);
  public final int id;
  public final String username;
  /**
   * password and the five profile strings below are the only non-final fields. Changing one after
   * the record is stored in a hashed collection changes its equals and hashCode results.
   */
  public String password;
  public String nickname;
  public String qq;
  public String activity;
  public String colorSpinner;
  public String email;
  public final String deviceId;

  public CoverSection(int id, String username, String password, String nickname, String qq, String activity, String colorSpinner, String email, String deviceId) {
    // Only username and password are checked, and a null in either throws; the other strings may
    // be null.
    Intrinsics.checkNotNullParameter(username, "username");
    Intrinsics.checkNotNullParameter(password, "password");
    this.id = id;
    this.username = username;
    this.password = password;
    this.nickname = nickname;
    this.qq = qq;
    this.activity = activity;
    this.colorSpinner = colorSpinner;
    this.email = email;
    this.deviceId = deviceId;
  }

  public final String getDeviceId() {
    return this.deviceId;
  }

  public final String getUsername() {
    return this.username;
  }

  public final String getNickname() {
    return this.nickname;
  }

  public final String getColorSpinner() {
    return this.colorSpinner;
  }

  public final String getQq() {
    return this.qq;
  }

  public final int getId() {
    return this.id;
  }

  public final String getEmail() {
    return this.email;
  }

  public final String getPassword() {
    return this.password;
  }

  public final String getActivity() {
    return this.activity;
  }

  // 带默认参数的构造方法：mask 中置位的参数使用默认值
  public CoverSection(int id, String username, String password, String nickname, String qq, String activity, String colorSpinner, String email, String deviceId, int mask, DefaultConstructorMarker marker) {
    // Bits 8 through 256 each select one parameter, in order from nickname to deviceId. Bits 1, 2
    // and 4 are never read, so id, username and password always pass through. For example, mask
    // 504 is 8+16+32+64+128+256: it nulls the five optional strings and fetches the device id.
    this(id, username, password, (mask & 8) != 0 ? (String)null : nickname, (mask & 16) != 0 ? (String)null : qq, (mask & 32) != 0 ? (String)null : activity, (mask & 64) != 0 ? (String)null : colorSpinner, (mask & 128) != 0 ? (String)null : email, (mask & 256) != 0 ? defaultDeviceId() : deviceId);
  }

  /**
   * Reads the device id from the AppContext singleton; the check throws if getInstance returns
   * null.
   */
  private static String defaultDeviceId() {
    AppContext appContext = AppContext.getInstance();
    Intrinsics.checkNotNullExpressionValue(appContext, "AppProfile.getInstance()");
    return appContext.getDeviceId();
  }

  public boolean equals(Object other) {
    if (this != other) {
      if (other instanceof CoverSection) {
        final CoverSection otherInfo = (CoverSection)other;
        // Compares id by value and each string with Intrinsics.areEqual, which treats two nulls as
        // equal.
        if (this.id == otherInfo.id && Intrinsics.areEqual(this.username, otherInfo.username) && Intrinsics.areEqual(this.password, otherInfo.password) && Intrinsics.areEqual(this.nickname, otherInfo.nickname) && Intrinsics.areEqual(this.qq, otherInfo.qq) && Intrinsics.areEqual(this.activity, otherInfo.activity) && Intrinsics.areEqual(this.colorSpinner, otherInfo.colorSpinner) && Intrinsics.areEqual(this.email, otherInfo.email) && Intrinsics.areEqual(this.deviceId, otherInfo.deviceId)) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  public int hashCode() {
    // Uses the usual 31-multiplier scheme. The total starts from id times 31, and each field's
    // hash, or 0 for null, is added in field order before the next multiply.
    int idPart = this.id * 31;
    CoverSection self = this;
    String value = this.username;
    int deviceIdHash = 0;
    int usernameHash;
    if (value != null) {
      usernameHash = value.hashCode();
    } else {
      usernameHash = 0;
    }

    value = self.password;
    int passwordHash;
    if (value != null) {
      passwordHash = value.hashCode();
    } else {
      passwordHash = 0;
    }

    value = self.nickname;
    int nicknameHash;
    if (value != null) {
      nicknameHash = value.hashCode();
    } else {
      nicknameHash = 0;
    }

    value = self.qq;
    int qqHash;
    if (value != null) {
      qqHash = value.hashCode();
    } else {
      qqHash = 0;
    }

    value = self.activity;
    int activityHash;
    if (value != null) {
      activityHash = value.hashCode();
    } else {
      activityHash = 0;
    }

    value = self.colorSpinner;
    int colorSpinnerHash;
    if (value != null) {
      colorSpinnerHash = value.hashCode();
    } else {
      colorSpinnerHash = 0;
    }

    value = self.email;
    int emailHash;
    if (value != null) {
      emailHash = value.hashCode();
    } else {
      emailHash = 0;
    }

    value = self.deviceId;
    if (value != null) {
      deviceIdHash = value.hashCode();
    }

    return (((((((usernameHash + idPart) * 31 + passwordHash) * 31 + nicknameHash) * 31 + qqHash) * 31 + activityHash) * 31 + colorSpinnerHash) * 31 + emailHash) * 31 + deviceIdHash;
  }

  public String toString() {
    // Labels activity as wechat and colorSpinner as phone, the same names used as JSON keys, and
    // includes the password as is.
    return "UserInfo(id=" + this.id + ", username=" + this.username + ", password=" + this.password + ", nickname=" + this.nickname + ", qq=" + this.qq + ", wechat=" + this.activity + ", phone=" + this.colorSpinner + ", email=" + this.email + ", deviceId=" + this.deviceId + ")";
  }

  public static final CoverSection fromJson(String json) {
    return EMPTY.fromJson(json);
  }

  public static final String toJson(CoverSection info) {
    return EMPTY.toJson(info);
  }

  public static final class EmptyStub {
    public EmptyStub() {
    }

    public EmptyStub(DefaultConstructorMarker marker) {
      this();
    }

    public final CoverSection empty() {
      // Mask 504 makes the delegating constructor null the five optional strings and fill deviceId
      // from AppContext, so the placeholder carries this device's id.
      return new CoverSection(-1, "", "", (String)null, (String)null, (String)null, (String)null,(String) null, (String)null, 504, (DefaultConstructorMarker)null);
    }

    public final CoverSection fromJson(String json) {
      // Null or empty input returns the placeholder; any other input leaves info null and falls
      // through to parsing.
      CoverSection info  =json == null || json.length() == 0 ? this.empty() : 
            null;
      if (info != null) {
        return info;
      } else {
          ExtensionFragment jsonObject = new ExtensionFragment(json);
          // A missing id defaults to -1, and a missing username or password to an empty string.
          // The one-argument getString reads the optional fields, and deviceId comes from key "a",
          // the key toJson writes.
          return new CoverSection(jsonObject.getInt("id", -1), jsonObject.getString("username", ""), jsonObject.getString("password", ""), jsonObject.getString("nickname"), jsonObject.getString("qq"), jsonObject.getString("wechat"), jsonObject.getString("phone"), jsonObject.getString("email"), jsonObject.getString("a"));
      }
      
    }

    public final String toJson(CoverSection info) {
      // A null info throws here, before any object is built.
      Intrinsics.checkNotNullParameter(info, "info");
      ExtensionFragment jsonObject = new ExtensionFragment();
      jsonObject.put("id", info.getId());
      jsonObject.put("username", info.getUsername());
      jsonObject.put("password", info.getPassword());
      jsonObject.put("nickname", info.getNickname());
      jsonObject.put("qq", info.getQq());
      jsonObject.put("wechat", info.getActivity());
      jsonObject.put("phone", info.getColorSpinner());
      jsonObject.put("email", info.getEmail());
      jsonObject.put("a", info.getDeviceId());
      String jsonString = jsonObject.toString();
      Intrinsics.checkNotNullExpressionValue(jsonString, "jsonObject.toString()");
      return jsonString;
    }
  }
}
