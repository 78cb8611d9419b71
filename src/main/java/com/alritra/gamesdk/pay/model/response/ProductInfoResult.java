/*
 * Maps a product response onto a ProductInfo, then rebuilds its types list from the store_payment
 * array, one PayType per entry, keeping each entry's options object as raw JSON.
 */
package com.alritra.gamesdk.pay.model.response;

import com.alritra.gamesdk.model.response.ResultBase;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.pay.model.ProductInfo;
import com.alritra.gamesdk.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductInfoResult extends ResultBase<ProductInfoResult> {
    public ProductInfo productInfo = null;

    @Override
    protected void parseResult(JSONObject json) {

        // 基础字段解析
        productInfo = Util.fromJson(json.toString(), ProductInfo.class);

        JSONArray typesArray = json.optJSONArray("store_payment");//支付方式
        if (typesArray != null && typesArray.length() > 0) {
            int len = typesArray.length();
            // A missing or empty store_payment array leaves types as fromJson set it; otherwise
            // the list is replaced, not appended to.
            productInfo.types = new ArrayList<PayType>();
            JSONObject obj = null;
            PayType type = null;
            for (int i = 0; i < len; i++) {
                obj = typesArray.optJSONObject(i);
                type = Util.fromJson(obj.toString(), PayType.class);
                // Entries that fromJson cannot map are skipped, so types may hold fewer items than
                // the array.
                if (type != null) {
                    // 特殊字段解析
                    type.options = obj.optJSONObject("options");
                    // 将该种支付方式添加到类型数组中
                    productInfo.types.add(type);
                }
            }

        }
    }
}
