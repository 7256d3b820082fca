package com.torvetec.module.framework.image.glide.transform;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

/**
 * The app's image crop: centre crop.
 */
public class ImageTransformation extends CenterCrop
{
}
