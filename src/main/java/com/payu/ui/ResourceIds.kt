package com.payu.ui

// The checkout's files name R's resources under these names as well.
typealias LayoutRes = R.layout
/**
 * These are aliases only: ViewIds.x is the same constant as R.id.x.
 */
typealias ViewIds = R.id
typealias StringRes = R.string
typealias DrawableIds = R.drawable
typealias ColorRes = R.color
typealias FontIds = R.font
