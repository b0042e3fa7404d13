package com.payu.base.models

/**
 * Names must match the server's scheme strings exactly, or valueOf throws.
 */
enum class CardScheme {
    VISA, MAST, MAES, AMEX, RUPAY, DINR, JCB, SODEXO
}
