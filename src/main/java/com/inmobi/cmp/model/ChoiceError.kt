/*
 * Errors reported to the host callback; message is ErrorLogger's default log text.
 */
package com.inmobi.cmp.model

enum class ChoiceError(val message: String) {
    GEO_IP_UNEXPECTED_ERROR("Unexpected geo-IP country or region"),
    TC_MODEL_PROPERTY_ERROR("Invalid TC model property value"),
}
