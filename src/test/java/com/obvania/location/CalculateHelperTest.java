package com.obvania.location;

import com.obvania.location.Model.Point;
import com.obvania.location.Utils.CalculateHelper;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

    @Test
    public void rssiToDistanceAndBack() {
        assertEquals(1.01, CalculateHelper.RssiToDistance(-59, -59), 0);
        assertEquals(2.01, CalculateHelper.RssiToDistance(-65, -59), 0);
        assertEquals(0.19, CalculateHelper.RssiToDistance(-50, -59), 0);
        assertEquals(-1, CalculateHelper.RssiToDistance(0, -59), 0);
        // Farther is weaker: 10 m loses 20 dB from the 1 m reference.
        assertEquals(-79, CalculateHelper.DistanceToRssi(10, -59), 1e-9);
    }

    @Test
    public void twoCircles() {
        Point a = new Point(0, 0);
        Point b = new Point(100, 0);
        List<Point> touching = CalculateHelper.GetTwoCircularPoint(a, 60, b, 40);
        assertEquals(1, touching.size());
        assertEquals(60, touching.get(0).getX(), 1e-9);
        assertEquals(0, touching.get(0).getY(), 1e-9);
        assertNull(CalculateHelper.GetTwoCircularPoint(a, 30, b, 40));
        assertNull(CalculateHelper.GetTwoCircularPoint(a, 200, b, 40));
        assertNull(CalculateHelper.GetTwoCircularPoint(a, 10, a, 10));
    }

    @Test
    public void twoCirclesMeetWhereverTheSecondLies() {
        // Equal radii: the two points are where the circles cross, with B on each axis and in each quadrant.
        Point c = new Point(100, 100);
        for (int deg = 0; deg < 360; deg += 45) {
            Point d = new Point(100 + 200 * Math.cos(Math.toRadians(deg)), 100 + 200 * Math.sin(Math.toRadians(deg)));
            List<Point> meet = CalculateHelper.GetTwoCircularPoint(c, 125, d, 125);
            for (Point m : meet) {
                assertEquals("B at " + deg, 125, CalculateHelper.GetLineDistance(m, c), 1e-9);
                assertEquals("B at " + deg, 125, CalculateHelper.GetLineDistance(m, d), 1e-9);
            }
            assertEquals("B at " + deg, 150, CalculateHelper.GetLineDistance(meet.get(0), meet.get(1)), 1e-9);
        }
        List<Point> meet = CalculateHelper.GetTwoCircularPoint(c, 125, new Point(300, 100), 125);
        assertEquals(200, meet.get(0).getX(), 1e-9);
        assertEquals(175, meet.get(0).getY(), 1e-9);
        assertEquals(200, meet.get(1).getX(), 1e-9);
        assertEquals(25, meet.get(1).getY(), 1e-9);
        // Unequal radii: 50 and 40*sqrt(2) from centres 70 apart meet at (130,140) and (130,60).
        meet = CalculateHelper.GetTwoCircularPoint(c, 50, new Point(170, 100), Math.sqrt(3200));
        assertEquals(130, meet.get(0).getX(), 1e-9);
        assertEquals(140, meet.get(0).getY(), 1e-9);
        assertEquals(130, meet.get(1).getX(), 1e-9);
        assertEquals(60, meet.get(1).getY(), 1e-9);
    }

    @Test
    public void areaLimitIsTheInsideOfTheAnchorsBox() {
        Point a = new Point(0, 0);
        Point b = new Point(100, 0);
        Point c = new Point(0, 100);
        assertTrue(CalculateHelper.IsAreaIn(a, b, c, new Point(50, 50)));
        assertFalse(CalculateHelper.IsAreaIn(a, b, c, new Point(50, 0)));
        assertFalse(CalculateHelper.IsAreaIn(a, b, c, new Point(150, 50)));
        assertFalse(CalculateHelper.IsAreaIn(a, b, new Point(50, 0), new Point(20, 0)));
    }
}
