/*
 * Decodes a MessagePack config response into ad rates, notice info and stamp URLs, stores them
 * through the SDK's databaseManager and then reports to the GetConfigCallback. The handler is
 * itself a function from HttpResponse? to Unit, and invoke only forwards to handleResponse. A null
 * or failed response skips storage and calls onFailure. Otherwise the payload is read as an array
 * of key/value maps, recognised keys fill local variables, and the ad counts become percentages
 * before the three database writes and onSuccess.
 */
package com.zenvovan.keyboard.sdk

import com.zenvovan.keyboard.sdk.callback.GetConfigCallback
import com.zenvovan.keyboard.sdk.http.HttpResponse
import com.zenvovan.keyboard.sdk.util.DateUtil
import java.io.IOException
import java.util.Date
import kotlin.math.roundToInt
import org.msgpack.core.MessagePack

class ConfigResponseHandler(private val mCallback: GetConfigCallback?, private val mSDK:KeyboardSDK) : (HttpResponse?) -> Unit {

    override fun invoke(response: HttpResponse?) {
        handleResponse(response)
    }

    fun handleResponse(response: HttpResponse?) {
        // A null response counts as a failure, so the response!! below cannot throw.
        val isSuccess = response != null && response.isFailure.not()

        if (isSuccess) {
            // Keys that never appear leave these defaults, so both rates stay 0 and every URL and
            // the date stay null.
            var maio: Int = 0
            var applovin: Int = 0
            var stampGetUrl: String? = null
            var stampListUrl: String? = null
            var stampRecommendsUrl: String? = null
            var noticeUrl: String? = null
            var noticeListUrl: String? = null
            var date: Date? = null

            try {
                val unpacker = MessagePack.newDefaultUnpacker(response!!.data)
                // Each config entry is a map holding its name under "k" and its value under "v"
                for (entry in unpacker.unpackValue().asArrayValue()) {
                        val keyValue = entry.asMapValue().map()
                        var key : String? = null
                        // Fields other than k and v are ignored, and an entry with no k field
                        // matches none of the branches below.
                        var value : String? = null
                        for (field in keyValue) {
                            val k = field.key.asStringValue().asString()
                            if (k == "k") {
                                key = field.value.asStringValue().toString()
                            } else if (k == "v") {
                                value = field.value.asStringValue().toString()
                            }
                        }

                        if (key == "maio_rate") {
                            // A missing or non-numeric rate throws here; the catches below end
                            // decoding at this entry, but values already read are still stored and
                            // onSuccess still runs.
                            maio = value!!.toInt()
                        } else if (key == "applovin_rate") {
                            applovin = value!!.toInt()
                        } else if (key == "StampGetURL") {
                            stampGetUrl = value
                        } else if (key == "StampListURL") {
                            stampListUrl = value
                        } else if (key == "notice_url") {
                            noticeUrl = value
                        } else if (key == "notice_list_url") {
                            noticeListUrl = value
                        } else if (key == "notice_date") {
                            date = DateUtil.parse(value, "yyyy/MM/dd kk:mm:ss")
                        } else if (key == "StampRecommendsURL") {
                            stampRecommendsUrl = value
                        }
                    }

                unpacker.close()
            } catch (e: NullPointerException) {
            } catch (e: NumberFormatException) {
            } catch (e: IOException) {
            }

            // A zero total becomes 1, so the percentages come out as 0 and 0. For example, maio 3
            // and applovin 1 give 75 and 25 before rounding.
            val rateTotal = if (maio + applovin == 0) 1 else maio + applovin
            // roundToInt rounds halves up, so the two can sum to 101: maio 1 and applovin 7 give
            // 12.5 and 87.5, stored as 13 and 88.
            val rateMaio = ((maio.toFloat() / rateTotal.toFloat()) * 100).roundToInt()
            val rateApplovin = ((applovin.toFloat() / rateTotal.toFloat()) * 100).roundToInt()
            mSDK.databaseManager?.setAdRate(rateMaio, rateApplovin)
            mSDK.databaseManager?.setNoticeInfo(noticeListUrl, date, noticeUrl)
            mSDK.databaseManager?.setStampInfo(stampListUrl, stampRecommendsUrl, stampGetUrl)
            mCallback?.onSuccess()
        } else {
            mCallback?.onFailure()
        }
    }
}
