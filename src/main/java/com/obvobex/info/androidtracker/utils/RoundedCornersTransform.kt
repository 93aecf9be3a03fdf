package com.obvobex.info.androidtracker.utils

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

/** Rounds the picture's corners by [radius] px, with no margin. */
class RoundedCornersTransform(radius: Int) : RoundedCornersTransformation(radius, 0)
