/*
 * A List of enum E's constants that is also a MappedMarker, marked as experimental Kotlin API.
 */
package app.enums;

import java.util.List;

import kotlin.ExperimentalStdlibApi;
import kotlin.SinceKotlin;

import markers.MappedMarker;

@ExperimentalStdlibApi
@SinceKotlin(version = "1.8")
public interface EnumEntries<E extends Enum<E>> extends List<E>, MappedMarker {}
