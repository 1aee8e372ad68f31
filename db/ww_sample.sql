-- The web collector on listener1 (bash site.sh listener; load this after listener1 has joined with setup-server and setup):
-- the sample web instance shop-web's web agent (WW/WWWEB, db/tp_sample.sql) moves to listener1, where the README runs the
-- web collector, so control-agent -server listener1 -product WW -installation WWWEB -instance shop-web controls it
UPDATE PS_INLL_INSTALLATION SET INLL_INSM_ID = (SELECT INSM_ID FROM PS_INSM_SERVER_MACHINE WHERE INSM_NAME = 'listener1')
  WHERE INLL_ID = 1203;
