package com.talrerel.osmose.core.model.objects.server.upload;

import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.Shade;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A quote request sent to the quote connector of the server: one line per configuration, with the
 * references of its furniture, accessories and shades and its quantity, and the account the quote
 * is made for.
 */
public final class Quote {
  private final List<Map<String, Object>> lines;
  private final String externalToken;
  private String login;
  private String password;
  private String storeCode;

  private Quote(List<Map<String, Object>> lines, String externalToken) {
    this.lines = lines;
    this.externalToken = externalToken;
  }

  /** @return a quote with one line per recap, by references */
  public static Quote quoteByReferences(List<ProjectRecapView> recaps, String externalToken) {
    List<Map<String, Object>> lines = new ArrayList<>(recaps.size());
    for (ProjectRecapView recap : recaps) {
      Configuration configuration = recap.configuration;
      Map<String, Object> line = new LinkedHashMap<>();
      line.put("reference", configuration.hasFurniture() ? configuration.furniture().rawReference() : "");
      List<String> accessories = new ArrayList<>();
      for (Accessory accessory : configuration.accessories().values()) {
        accessories.add(accessory.rawReference());
      }
      line.put("accessories", accessories);
      List<String> shades = new ArrayList<>();
      for (Shade shade : configuration.shades().values()) {
        shades.add(shade.reference());
      }
      line.put("shades", shades);
      line.put("quantity", recap.getQuantity());
      lines.add(line);
    }
    return new Quote(lines, externalToken);
  }

  /** Sets the account the quote is made for. */
  public void setEcolixAccountInfo(String login, String password, String storeCode) {
    this.login = login;
    this.password = password;
    this.storeCode = storeCode;
  }

  /** @return the quote as the parameters posted to the connector */
  public Map<String, Object> toSimpleMap() {
    Map<String, Object> map = new LinkedHashMap<>();
    if (externalToken != null) {
      map.put("token", externalToken);
    }
    if (login != null) {
      map.put("login", login);
      map.put("password", password);
      map.put("store_code", storeCode);
    }
    map.put("lines", lines);
    return map;
  }
}
