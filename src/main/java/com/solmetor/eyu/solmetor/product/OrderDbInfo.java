/*
 * Mutable record of one order row, filled by OrderDbHelper.getOrderInfo and read by its update and
 * insert. Each setter returns this, so calls can be chained. The getters use underscore names
 * while the setters use camel case. The fields are public as well, so code can also set them
 * directly. The int fields and price default to zero, which matches the DEFAULT 0 of the pay_state
 * and retry columns.
 */
package com.solmetor.eyu.solmetor.product;

public class OrderDbInfo {
  public String sdkOrder;
  public String channelOrder;
  public int payState;
  public String signature;
  public int retry;
  public String userid;
  public String ext;
  public String currency;
  /**
   * Stored as text by OrderDbHelper through String.valueOf and read back with Double.parseDouble.
   * For example, 4.99 is written as "4.99" and comes back as 4.99.
   */
  public double price;
  public String report;

  public String getSdk_order() {
    return sdkOrder;
  }

  public OrderDbInfo setSdkOrder(String sdk_order) {
    this.sdkOrder = sdk_order;
    return this;
  }

  public String getChannel_order() {
    return channelOrder;
  }

  public OrderDbInfo setChannelOrder(String channel_order) {
    this.channelOrder = channel_order;
    return this;
  }

  public int getPay_state() {
    return payState;
  }

  public OrderDbInfo setPayState(int pay_state) {
    this.payState = pay_state;
    return this;
  }

  public String getSignature() {
    return signature;
  }

  public OrderDbInfo setSignature(String signature) {
    this.signature = signature;
    return this;
  }

  public int getRetry() {
    return retry;
  }

  public OrderDbInfo setRetry(int retry) {
    this.retry = retry;
    return this;
  }

  public String getUserid() {
    return userid;
  }

  public OrderDbInfo setUserid(String userid) {
    this.userid = userid;
    return this;
  }

  public String getExt() {
    return ext;
  }

  public OrderDbInfo setExt(String ext) {
    this.ext = ext;
    return this;
  }

  public String getCurrency() {
    return currency;
  }

  public OrderDbInfo setCurrency(String currency) {
    this.currency = currency;
    return this;
  }

  public double getPrice() {
    return price;
  }

  public OrderDbInfo setPrice(double price) {
    this.price = price;
    return this;
  }

  public String getReport() {
    return report;
  }

  public OrderDbInfo setReport(String report) {
    this.report = report;
    return this;
  }

  @Override
  public String toString() {
    // Prints all ten fields, with report placed before currency and price rather than in
    // declaration order.
    return "OrderDbInfo{"
        + "sdk_order='"
        + sdkOrder
        + '\''
        + ", channel_order='"
        + channelOrder
        + '\''
        + ", pay_state="
        + payState
        + ", signature='"
        + signature
        + '\''
        + ", retry="
        + retry
        + ", userid='"
        + userid
        + '\''
        + ", ext='"
        + ext
        + '\''
        + ", report='"
        + report
        + '\''
        + ", currency='"
        + currency
        + '\''
        + ", price="
        + price
        + '}';
  }
}
