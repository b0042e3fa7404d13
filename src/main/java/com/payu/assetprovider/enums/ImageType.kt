/*
 * Image formats for assets; only SVG is listed.
 */
package com.payu.assetprovider.enums

enum class ImageType {
    SVG
}
