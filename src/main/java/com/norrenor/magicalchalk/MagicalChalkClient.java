/*
 * Client-side entry under the same mod id; it defines no behaviour.
 */
package com.norrenor.magicalchalk;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;

@Mod(value = MagicalChalk.MODID, dist = Dist.CLIENT)
public class MagicalChalkClient {
}
