/*
 * Builds a trial licence, seals it with a digest, writes it to a temporary file and reads it into
 * a fresh object, checking that the digest and the fields survive the trip and that a field
 * changed after loading is caught.
 */
package agenda.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Date;

import org.junit.Test;

public class LicensePropertiesTest {

	/** The trial licence as Agenda creates it survives a store and load; an altered field breaks its digest. */
	@Test
	public void trialLicenseStoredAndLoadedKeepsItsDigest() throws Exception {
		LicenseProperties license = new LicenseProperties();
		license.setType(LicenseType.RegularTrial);
		license.setSerialNumber(-12345);
		license.setOwnerFirstName("Evaluation");
		license.setOwnerLastName("Customer");
		license.setExpires(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
		// Called only after all the setters, so the digest covers the final field values; the
		// later change to the type is what makes it stop matching.
		license.updateDigest();
		File file = File.createTempFile("license", ".agendalicense");
		file.deleteOnExit();
		license.store(file.getPath());

		LicenseProperties loaded = new LicenseProperties();
		loaded.load(file.getPath());
		assertTrue(loaded.isDigestValid());
		assertTrue(loaded.isTrial());
		assertEquals(LicenseType.RegularTrial, loaded.getType());
		assertEquals(-12345, loaded.getSerialNumber());

		loaded.setType(LicenseType.Professional);
		assertFalse(loaded.isDigestValid());
		assertFalse(loaded.isTrial());
	}
}
