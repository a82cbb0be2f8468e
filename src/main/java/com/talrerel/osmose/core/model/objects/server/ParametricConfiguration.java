package com.talrerel.osmose.core.model.objects.server;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The limits and default sizes of the parametric furniture of a category: height, width and depth
 * for the classic type, the width, depth and door sizes for the Optissime type.
 */
public class ParametricConfiguration implements Serializable {
  private static final long serialVersionUID = 1L;

  public BigDecimal heightMin = BigDecimal.ZERO;
  public BigDecimal heightMax = BigDecimal.ZERO;
  public BigDecimal heightDefault = BigDecimal.ZERO;
  public BigDecimal widthMin = BigDecimal.ZERO;
  public BigDecimal widthMax = BigDecimal.ZERO;
  public BigDecimal widthDefault = BigDecimal.ZERO;
  public BigDecimal depthMin = BigDecimal.ZERO;
  public BigDecimal depthMax = BigDecimal.ZERO;
  public BigDecimal depthDefault = BigDecimal.ZERO;
  public BigDecimal optissimeWidthMin = BigDecimal.ZERO;
  public BigDecimal optissimewidthMax = BigDecimal.ZERO;
  public BigDecimal optissimeWidthDefault = BigDecimal.ZERO;
  public BigDecimal optissimeDepthDefault = BigDecimal.ZERO;
  /** The height of the Optissime type, which is not chosen. */
  public BigDecimal optissimeHeightDefault = BigDecimal.ZERO;
  public BigDecimal optissimeDoorSizeMin = BigDecimal.ZERO;
  public BigDecimal optissimeDoorSizeMax = BigDecimal.ZERO;
  /** Bounds of the width of one door of the classic type (zero: not bounded). */
  public BigDecimal doorSizeMin = BigDecimal.ZERO;
  public BigDecimal doorSizeMax = BigDecimal.ZERO;

  /**
   * @return the fewest doors of the classic type that cover the width, each at most
   *     {@link #doorSizeMax} wide (at least one), e.g. 3 for 1500 with doors up to 600
   */
  public int minimumDoorCountFor(BigDecimal width) {
    if (doorSizeMax.signum() <= 0) {
      return 1;
    }
    return Math.max(1, width.divide(doorSizeMax, 0, RoundingMode.CEILING).intValue());
  }

  /**
   * @return the most doors of the classic type that cover the width, each at least
   *     {@link #doorSizeMin} wide (never below {@link #minimumDoorCountFor}), e.g. 5 for 1500 with
   *     doors from 300
   */
  public int maximumDoorCountFor(BigDecimal width) {
    final int minimum = minimumDoorCountFor(width);
    if (doorSizeMin.signum() <= 0) {
      return minimum;
    }
    return Math.max(minimum, width.divide(doorSizeMin, 0, RoundingMode.FLOOR).intValue());
  }

  /**
   * @return the number of doors of the given size that cover the width (at least one), e.g. 3 for
   *     a width of 1500 with doors of 600
   */
  public static int optissimeNumberOfDoorsFor(BigDecimal doorSize, BigDecimal width) {
    if (doorSize.signum() <= 0) {
      throw new IllegalArgumentException("Door size must be positive : " + doorSize);
    }
    int doors = width.divide(doorSize, 0, RoundingMode.CEILING).intValue();
    return Math.max(1, doors);
  }
}
