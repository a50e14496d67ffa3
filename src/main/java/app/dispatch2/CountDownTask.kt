package app.dispatch2

import org.json.JSONObject

/** The personalization payloads of a config fetch: the chosen arms per key and their values. */
class CountDownTask(@JvmField val choices: JSONObject, @JvmField val values: JSONObject)
