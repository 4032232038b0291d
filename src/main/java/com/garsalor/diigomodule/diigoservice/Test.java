/*
 * Runs by itself as a Java main: signs in through UserService with a hand-built Device, copies the
 * returned token and user id onto that device, then loads items for one URL via ItemService and
 * prints both results as JSON. Any failure propagates out of main.
 */
package com.garsalor.diigomodule.diigoservice;

import com.garsalor.diigomodule.diigoservice.diigonetwork.model.AccessToken;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Device;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.ItemList;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.ItemService;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.UserService;

import java.util.ArrayList;

public class Test {

  public static void main(String[] args) throws Exception{
    Device device = new Device();
    device.protocol_version = "1.2";
    device.debugkey = "sample_debug";
    device.os_type="android";
    AccessToken token = UserService.login(device, "sample_user","<PASSWORD>");
    System.out.print(token.to_json());
    device.access_token = token.access_token;
    device.user_id = token.user_id;
    ArrayList<String> urls = new ArrayList<>();
    urls.add("https://www.baidu.cn/");
    ItemList itemList = ItemService.loadItemsByurls(device, urls);
    System.out.print(itemList.to_json());
  }
}
