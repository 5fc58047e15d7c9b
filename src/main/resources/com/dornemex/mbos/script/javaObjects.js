var mbosNames = new JavaImporter(java.lang, java.util, java.math, Packages.com.dornemex.bos, Packages.com.dornemex.bos.dao.ormapping, Packages.com.dornemex.bos.util, Packages.com.dornemex.mbos.util);
