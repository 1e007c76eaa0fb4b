package com.torrato.localo2o.model;

import java.util.ArrayList;

/**
 * Plain refund record filled from server JSON. The field names must match the response keys, and
 * each trailing comment records the server-side column definition and its code values.
 */
public class RefundModel extends BaseModel{

    public int refund_id = 0;//INT NOTNULL  AUTO_INCREMENT COMMENT '记录ID';		//记录ID
    public int order_id = 0;//INT DEFAULT 0 COMMENT '订单ID';				//订单ID
    public String order_sn = "";//VARCHAR(64)  DEFAULT ''  COMMENT '订单编号';			//订单编号
    public String refund_sn = "";//VARCHAR(64)  DEFAULT ''  COMMENT '平台商编号';		//平台商编号
    public int store_id = 0;//INT DEFAULT 0 COMMENT '卖家店铺ID';				//卖家店铺ID
    public String store_name = "";//VARCHAR(50)  DEFAULT ''  COMMENT '卖家店铺名称';		//卖家店铺名称
    public int buyer_id = 0;//INT DEFAULT 0 COMMENT '买家会员ID';				//买家会员ID
    public String buyer_name = "";//VARCHAR(50)  DEFAULT ''  COMMENT '买家会员名称';		//买家会员名称
    public int goods_id = 0;//INT DEFAULT 0 COMMENT '商品ID';				//商品ID
    public int order_goods_id = 0;//INT DEFAULT 0 COMMENT '订单商品表id';		//订单商品表id
    public String goods_name = "";//VARCHAR(50)  DEFAULT ''  COMMENT '商品名称';		//商品名称
    public int goods_num = 0;//INT DEFAULT 0 COMMENT '退货数量';				//退货数量
    /**
     * Boxed Double, so a JSON null replaces the 0.0 default with null.
     */
    public Double refund_amount = 0.0;//DECIMAL(10,2)  DEFAULT 0.0 COMMENT '退款金额';	//退款金额
    public String goods_image = "";//VARCHAR(100)  DEFAULT ''  COMMENT '商品图片';		//商品图片
    public int order_goods_type = 0;//tinyint(1)   DEFAULT 0 COMMENT '订单商品类型:1默认,2团购,3限时折扣,4组合套装',
    public int refund_type = 1;//TINYINT DEFAULT 1 COMMENT '退款类型:1为退款,2为退货',	//退款类型:1为退款,2为退货
    public int seller_state = 1;//TINYINT DEFAULT 1 COMMENT '卖家处理状态:1为待审核,2为同意,3为不同意',	//卖家处理状态:1为待审核,2为同意,3为不同意
    public int refund_state = 1;//TINYINT DEFAULT 1 COMMENT '退款状态:1为处理中,2为待管理员处理,3为已完成',	//退款状态:1为处理中,2为待管理员处理,3为已完成
    public int return_type = 1;//TINYINT DEFAULT 1 COMMENT '退货方式: 1为不用退货,2为需要退货',		//退货方式: 1为不用退货,2为需要退货
    public int order_lock = 1;//TINYINT DEFAULT 1 COMMENT '订单锁定类型:1为不用锁定,2为需要锁定',	//订单锁定类型:1为不用锁定,2为需要锁定
    public int goods_state = 1;//TINYINT DEFAULT 1 COMMENT '物流状态: 1为待发货,2为待收货,3为未收到',	//物流状态: 1为待发货,2为待收货,3为未收到
    public String add_time = "";//VARCHAR(10)  DEFAULT ''  COMMENT '添加时间';		//添加时间
    public String seller_time = "";//VARCHAR(10)  DEFAULT ''  COMMENT '卖家处理时间';	//卖家处理时间
    public String admin_time = "";//VARCHAR(10)  DEFAULT ''  COMMENT '确认时间';		//确认时间
    public int reason_id = 0;//INT DEFAULT 0 COMMENT '原因ID:0为其它',			//原因ID:0为其它
    public String reason_info = "";//VARCHAR(100)  DEFAULT ''  COMMENT '原因内容';		//原因内容
    public String buyer_message = "";//VARCHAR(300)  DEFAULT ''  COMMENT '购买者留言';		//购买者留言
    public String seller_message = "";//VARCHAR(300)  DEFAULT ''  COMMENT '卖家备注';		//卖家备注
    public String admin_message = "";//VARCHAR(300)  DEFAULT ''  COMMENT '管理员备注';		//管理员备注
    public int express_id = 0;//SMALLINT DEFAULT 0 COMMENT '物流公司编号';			//物流公司编号
    public String invoice_no = "";//VARCHAR(50)  DEFAULT ''  COMMENT '物流单号';		//物流单号
    /**
     * These three times default to "0", while add_time, seller_time and admin_time default to an
     * empty string. Code that converts times to numbers has to accept both defaults.
     */
    public String ship_time = "0";//VARCHAR(10)  DEFAULT ''  COMMENT '发货时间';		//发货时间
    public String delay_time = "0";//VARCHAR(10)  DEFAULT ''  COMMENT '收货延迟时间';	//收货延迟时间
    public String receive_time = "0";//VARCHAR(10)  DEFAULT ''  COMMENT '收货时间';		//收货时间
    public String receive_message = "";//VARCHAR(255)  DEFAULT ''  COMMENT '收货备注';		//收货备注
    public Double commis_rate = 0.0;//SMALLINT DEFAULT 0 COMMENT '佣金比例';			//佣金比例


    /**
     * The fields from here on have no initializer and stay null when the response omits them.
     */
    public ArrayList<GoodsModel> extend_order_goods;//退款订单商品
    public GoodsModel goods_info;
    public String store_avatar;//卖家头像

}
