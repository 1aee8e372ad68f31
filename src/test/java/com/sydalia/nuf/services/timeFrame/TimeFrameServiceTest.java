package com.sydalia.nuf.services.timeFrame;

import static org.junit.Assert.*;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.ux.timeFrame.service.TimeFrameServiceResponse;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;

import org.junit.Test;

/**
 * The UX time frame service: the summary level a from-to range is shown at, statistical ranges
 * widened to whole units of that level in the client's local time, and orientation time frames.
 * Client offsets are in minutes, GMT minus local time (-120 for GMT+2).
 */
public class TimeFrameServiceTest {

	private static final long DAY = 86400000L;
	private final TimeFrameService service = new TimeFrameService();

	/** GMT ms of a local time at GMT+hours. */
	private static long at(int hoursEast, int year, int month, int day, int hour, int minute) {
		return OffsetDateTime.of(year, month, day, hour, minute, 0, 0, ZoneOffset.ofHours(hoursEast)).toInstant().toEpochMilli();
	}

	@Test
	public void statisticalRangeGetsItsSummaryLevelAndWholeUnits() {
		// Ten days in GMT+2, 2024-03-05 10:37 to 2024-03-15 09:05, shown per day.
		TimeFrameServiceResponse frame = service.getTimeFrame(at(2, 2024, 3, 5, 10, 37), at(2, 2024, 3, 15, 9, 5),
				"42", "PW", "T", true, -120);
		assertEquals("D", frame.getSummaryLevel());
		assertEquals(at(2, 2024, 3, 5, 0, 0), frame.getFrom());
		assertEquals(at(2, 2024, 3, 16, 0, 0), frame.getTo());
		assertEquals("42", frame.getIdentifier());
		assertEquals("PW", frame.getProductId());
	}

	@Test
	public void summaryLevelFollowsTheRangeLengthAndTheMinimumLevel() {
		long from = at(0, 2024, 1, 1, 0, 0);
		String[][] cases = { // range in days, minimum level, expected level
				{"1", "T", "T"}, {"2", "T", "H"}, {"7", "T", "H"}, {"8", "T", "D"}, {"92", "T", "D"},
				{"93", "T", "W"}, {"366", "T", "W"}, {"367", "T", "M"}, {"1", "D", "D"}, {"100", "H", "W"}};
		for (String[] c : cases) {
			long to = from + Long.parseLong(c[0]) * DAY;
			TimeFrameServiceResponse frame = service.getTimeFrame(from + 1, to + 1, "1", "PW", c[1], false, 0);
			assertEquals(c[0] + " days, min " + c[1], c[2], frame.getSummaryLevel());
			// Data that is not statistical keeps the times as given.
			assertEquals(from + 1, frame.getFrom());
			assertEquals(to + 1, frame.getTo());
		}
	}

	@Test
	public void widensToLocalHoursWeeksMonthsAndKeepsAToOnAUnitBoundary() {
		// Hours (2 days): 2024-03-05 10:37 to 2024-03-07 08:00 in GMT-5; the to time is already whole.
		TimeFrameServiceResponse hours = service.getTimeFrame(at(-5, 2024, 3, 5, 10, 37), at(-5, 2024, 3, 7, 8, 0),
				"1", "PW", "T", true, 300);
		assertEquals("H", hours.getSummaryLevel());
		assertEquals(at(-5, 2024, 3, 5, 10, 0), hours.getFrom());
		assertEquals(at(-5, 2024, 3, 7, 8, 0), hours.getTo());

		// Weeks start on Monday: Sunday 2024-03-10 to Wednesday 2024-07-03 (GMT+2).
		TimeFrameServiceResponse weeks = service.getTimeFrame(at(2, 2024, 3, 10, 1, 0), at(2, 2024, 7, 3, 1, 0),
				"1", "PW", "T", true, -120);
		assertEquals("W", weeks.getSummaryLevel());
		assertEquals(at(2, 2024, 3, 4, 0, 0), weeks.getFrom());
		assertEquals(at(2, 2024, 7, 8, 0, 0), weeks.getTo());

		// Months; each end takes its own offset when daylight saving changes it (GMT+1 then GMT+2).
		TimeFrameServiceResponse months = service.getTimeFrame(at(1, 2023, 1, 15, 0, 30), at(2, 2024, 6, 20, 12, 0),
				"1", "PW", "T", true, -60, -60, -120);
		assertEquals("M", months.getSummaryLevel());
		assertEquals(at(1, 2023, 1, 1, 0, 0), months.getFrom());
		assertEquals(at(2, 2024, 7, 1, 0, 0), months.getTo());
	}

	@Test
	public void orientationTimeFrameIsTheWholeUnitShownAtAFinerLevel() {
		long point = at(2, 2024, 2, 14, 17, 44);
		TimeFrameServiceResponse day = service.calcOrientationTimeFrame(point, "PW", "D", -120);
		assertEquals(at(2, 2024, 2, 14, 0, 0), day.getFrom());
		assertEquals(at(2, 2024, 2, 15, 0, 0), day.getTo());
		assertEquals("T", day.getSummaryLevel());

		TimeFrameServiceResponse week = service.calcOrientationTimeFrame(point, "PW", "W", -120);
		assertEquals(at(2, 2024, 2, 12, 0, 0), week.getFrom());
		assertEquals(at(2, 2024, 2, 19, 0, 0), week.getTo());
		assertEquals("H", week.getSummaryLevel());

		TimeFrameServiceResponse month = service.calcOrientationTimeFrame(point, "PW", "M", -120);
		assertEquals(at(2, 2024, 2, 1, 0, 0), month.getFrom());
		assertEquals(at(2, 2024, 3, 1, 0, 0), month.getTo());
		assertEquals("D", month.getSummaryLevel());

		TimeFrameServiceResponse slice = service.calcOrientationTimeFrame(point, "PW", "T", -120);
		assertEquals(at(2, 2024, 2, 14, 17, 30), slice.getFrom());
		assertEquals(at(2, 2024, 2, 14, 17, 45), slice.getTo());
	}

	@Test
	public void initializedIdAnswersForRequestsWithoutIdentifierAndBadIdsAreRejected() throws Exception {
		service.initTimeFrame(" 17 ", true);
		assertEquals("17", service.getTimeFrame(0, DAY, null, "PW", "T", false, 0).getIdentifier());
		assertEquals("17", service.calcOrientationTimeFrame(0, "PW", "D", 0).getIdentifier());
		try {
			service.initTimeFrame("env-1", false);
			fail("a non-numeric instance id is accepted");
		} catch (PssInternalException expected) {
		}
		assertEquals("17", service.getTimeFrame(0, DAY, null, "PW", "T", false, 0).getIdentifier());
	}
}
