/*
 * Holds a goods item's province, city, district and address names plus coordinates, defaulting to
 * empty strings and zero.
 */
package com.torrato.localo2o.model;

/**
 * 商品所在的行政省市区 以及经纬度信息
 */
public class GoodsLocationModel extends BaseModel {
    public String province_name = "";
    public String city_name = "";
    public String district_name = "";
    public String address_name = "";
    public Double Latitude = 0.0;
    public Double Longitude = 0.0;
}
