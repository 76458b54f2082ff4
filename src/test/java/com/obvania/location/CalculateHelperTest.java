package com.obvania.location;

import com.obvania.location.Model.Point;
import com.obvania.location.Utils.CalculateHelper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CalculateHelperTest {

    @Test
    public void lineAngleStepsTowardEveryOtherPoint() {
        Point a = new Point(100, 100);
        double[][] others = {{300, 100}, {-100, 100}, {100, 300}, {100, -100}, {300, 300}, {-100, 300}, {300, -100}, {-100, -100}};
        for (double[] o : others) {
            Point b = new Point(o[0], o[1]);
            Point step = CalculateHelper.GetCircularCoordinate(a, 50, CalculateHelper.GetLineAngle(a, b));
            assertEquals("toward " + o[0] + "," + o[1], CalculateHelper.GetLineDistance(a, b) - 50,
                    CalculateHelper.GetLineDistance(step, b), 1e-9);
        }
        assertEquals(-1, CalculateHelper.GetLineAngle(a, new Point(100, 100)), 0);
    }
}
