/*
 * Carries a title, content text, and nested lists of picture strings as a Parcelable, so Android
 * can pass it between components. writeToParcel writes the three fields in a fixed order, and
 * CREATOR reads them back in that same order.
 */
package com.torbero.seer.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class REMSP implements Parcelable {
  private String title;
  private String content;
  private ArrayList<ArrayList<String>> page_pic;
  public String getTitle() {
    return title;
  }
  public void setTitle(String title) {
    this.title = title;
  }
  public String getContent() {
    return content;
  }
  public void setContent(String content) {
    this.content = content;
  }
  public ArrayList<ArrayList<String>> getPage_pic() {
    return page_pic;
  }
  public void setPage_pic(ArrayList<ArrayList<String>> page_pic) {
    this.page_pic = page_pic;
  }

  /**
   * Rebuilds an instance by reading title, content and page_pic in the order writeToParcel wrote
   * them; changing one order without the other corrupts the fields.
   */
  public static final Creator<REMSP> CREATOR = new Creator<REMSP>() {

    @Override
    public REMSP createFromParcel(Parcel source) {
      REMSP info = new REMSP();
      info.title = source.readString();
      info.content=source.readString();
      // readArrayList gives back an untyped list, which is assigned straight to the nested-list
      // field.
      info.page_pic=source.readArrayList(String.class.getClassLoader());
      return info;
    }

    @Override
    public REMSP[] newArray(int size) {
      return new REMSP[size];
    }
  };

  @Override
  public int describeContents() {
    // Zero declares that the parcel carries no special objects such as file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int arg1) {
    // Write order is title, content, page_pic, and must match createFromParcel.
    parcel.writeString(title);
    parcel.writeString(content);
    parcel.writeList(page_pic);
  }
}
