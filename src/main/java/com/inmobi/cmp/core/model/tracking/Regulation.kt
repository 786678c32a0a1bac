/*
 * The regulation a done log reports; Tracking sends it by name.
 */
package com.inmobi.cmp.core.model.tracking

enum class Regulation {
    GDPR,
    CCPA,
}
