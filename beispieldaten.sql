-- Example data for the README: a station configured as "Q aus W", one curve, W values and one request.
INSERT INTO station_imports (messtellen_nr, q_quelle) VALUES (2345678, 2);
INSERT INTO ak_gueltigkeit (messtellen_nr, kurve, zu_kurve, von, bis) VALUES (2345678, 1, NULL, TIMESTAMP '2026-01-01 00:00:00', NULL);
INSERT INTO ak_wert (kurve, w, q) VALUES (1, 100, 10.0);
INSERT INTO ak_wert (kurve, w, q) VALUES (1, 101, 12.0);
INSERT INTO ak_wert (kurve, w, q) VALUES (1, 102, 15.0);
INSERT INTO ak_wert (kurve, w, q) VALUES (1, 103, 19.0);
INSERT INTO w (messtellen_nr, zeit, w) VALUES (2345678, TIMESTAMP '2026-06-01 00:00:00', 100.5);
INSERT INTO w (messtellen_nr, zeit, w) VALUES (2345678, TIMESTAMP '2026-06-01 00:15:00', 101.25);
INSERT INTO w (messtellen_nr, zeit, w) VALUES (2345678, TIMESTAMP '2026-06-01 00:30:00', 102.0);
INSERT INTO w (messtellen_nr, zeit, w) VALUES (2345678, TIMESTAMP '2026-06-01 00:45:00', 102.75);
INSERT INTO q_neuberechnung (messtellen_nr, von, bis) VALUES (2345678, TIMESTAMP '2026-06-01 00:00:00', TIMESTAMP '2026-06-01 01:00:00');
COMMIT;
